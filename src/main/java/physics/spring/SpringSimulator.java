package physics.spring;

import android.graphics.RectF;

import math.Vec2;
import constraint.ConstraintLink;
import constraint.SpringConstraint;
import constraint.SpringDescriptor;

/**
 * Holds bodies and springs in intrusive doubly linked lists, newest first; each spring is also
 * linked into both bodies' link lists.
 */
public final class SpringSimulator {
  private final Vec2 gravity = new Vec2();
  private BodyNode firstBody = null;
  private SpringConstraint firstSpring = null;
  private int bodyCount = 0;
  private int springCount = 0;

  public SpringSimulator() {}

  /**
   * New bodies go to the head of the list, so update visits them newest first.
   */
  public final BodyNode addBody(Vec2 anchor, int bodyType, int shapeType, float radius, float height, String tag) {
    BodyNode body = new BodyNode(anchor, bodyType, shapeType, radius, height);
    body.setTag(tag);
    body.prev = null;
    body.next = firstBody;
    if (firstBody != null) firstBody.prev = body;
    firstBody = body;
    ++bodyCount;
    return body;
  }

  public final SpringConstraint addSpring(SpringDescriptor springDescriptor) {
    SpringConstraint spring = SpringConstraint.create(this, springDescriptor);
    spring.prev = null;
    spring.next = firstSpring;
    if (firstSpring != null) firstSpring.prev = spring;
    firstSpring = spring;
    ++springCount;

    BodyNode a = spring.getBodyA();
    BodyNode b = spring.getBodyB();

    // link A is kept in body A's list and points at body B
    ConstraintLink linkA = spring.linkA;
    linkA.spring = spring;
    linkA.body = b;
    linkA.prev = null;
    linkA.next = a.links;
    if (a.links != null) {
      a.links.prev = linkA;
    }

    a.links = linkA;
    // link B is kept in body B's list and points at body A
    ConstraintLink linkB = spring.linkB;
    linkB.spring = spring;
    linkB.body = a;
    linkB.prev = null;
    linkB.next = b.links;
    if (b.links != null) {
      b.links.prev = linkB;
    }

    b.links = linkB;
    return spring;
  }

  public final void removeBody(BodyNode body) {
    // Does nothing when the count is zero, even if the body is still linked somewhere.
    if (bodyCount <= 0) return;

    // remove all springs attached to this body
    ConstraintLink link = body.links;
    // The next link is read before removeSpring, because that call clears this link's next
    // pointer.
    while (link != null) {
      ConstraintLink next = link.next;
      SpringConstraint spring = link.spring;
      if (spring != null) removeSpring(spring);
      link = next;
      body.links = next;
    }
    body.links = null;

    // unlink body from the body list
    BodyNode prev = body.prev;
    if (prev != null) prev.next = body.next;
    BodyNode next = body.next;
    if (next != null) next.prev = prev;

    if (body == firstBody) {
      firstBody = next;
    }

    --bodyCount;
  }

  public final void removeSpring(SpringConstraint spring) {
    // With a count of zero nothing is unlinked; removing the same spring twice would otherwise
    // corrupt the counts.
    if (springCount <= 0) return;
    // remove from spring linked-list
    SpringConstraint prev = spring.prev;
    if (prev != null) prev.next = spring.next;
    SpringConstraint next = spring.next;
    if (next != null) next.prev = prev;
    if (spring == firstSpring) {
      firstSpring = next;
    }

    BodyNode a = spring.getBodyA();
    BodyNode b = spring.getBodyB();

    // unlink a
    ConstraintLink linkPrev = spring.linkA.prev;
    if (linkPrev != null) linkPrev.next = spring.linkA.next;
    ConstraintLink linkNext = spring.linkA.next;
    if (linkNext != null) linkNext.prev = linkPrev;
    // Moves the head forward when the removed link was first in the body's list.
    if (spring.linkA == a.links) a.links = linkNext;
    spring.linkA.prev = null;
    spring.linkA.next = null;

    // unlink b
    linkPrev = spring.linkB.prev;
    if (linkPrev != null) linkPrev.next = spring.linkB.next;
    linkNext = spring.linkB.next;
    if (linkNext != null) linkNext.prev = linkPrev;
    if (spring.linkB == b.links) b.links = linkNext;
    spring.linkB.prev = null;
    spring.linkB.next = null;
    --springCount;
  }

  public final Vec2 getGravity() {
    return gravity;
  }

  /**
   * The visited flags make each spring act once per step, from whichever of its bodies is reached
   * first.
   */
  public final void update(float dt) {
    // reset the visited flags of all bodies and springs
    BodyNode body = firstBody;
    while (body != null) {
      body.visited = false;
      body = body.next;
    }
    SpringConstraint spring = firstSpring;
    while (spring != null) {
      spring.visited = false;
      spring = spring.next;
    }

    // update all bodies that are not visited
    body = firstBody;
    while (body != null) {
      // skip visited or inactive bodies and bodies with zero inverse mass
      if (body.visited || !body.active || body.massInv == 0) {
        body = body.next;
        continue;
      }
      RectF bounds = body.bounds;
      if (bounds != null && !bounds.isEmpty() && body.clip != null) {
        body.clip.reset();
      }
      // scale the accumulated force by damping and time step
      Vec2 force = body.force;
      force.scale(body.damping);
      force.scale(dt);
      // update velocity
      Vec2 velocity = body.velocity;
      velocity.add(force);
      // Drag is applied as velocity / (1 + drag*dt); for example drag 2 and dt 0.5 halve the
      // velocity.
      velocity.scale(1f / (body.drag * dt + 1f));
      // walk all links
      ConstraintLink link = body.links;
      while (link != null) {
        SpringConstraint spring_ = link.spring;
        // skip visited spring
        if (!spring_.visited) {
          spring_.visited = true;
          // skip links to visited bodies
          if (!link.body.visited) {
            if (link.body.active) {
              spring_.applyForce(body, dt);
              // relax the constraint several times
              int iterations = 4;
              for (int i = 0; i < iterations; ++i) {
                link.spring.relax(body);
              }
            }
          }
        }
        link = link.next;
      }
      // integrate position
      Vec2 position = body.position;
      // Position uses the new velocity (semi-implicit Euler), which keeps stiff springs steadier
      // than using the old velocity.
      position.x += velocity.x * dt;
      position.y += velocity.y * dt;
      // store the displacement from the anchor
      body.displacement.x = position.x - body.anchor.x;
      body.displacement.y = position.y - body.anchor.y;
      // finish update this body
      body.visited = true;
      // reset force
      force.x = 0.f;
      force.y = 0.f;
      // move to the next
      body = body.next;
    }
  }
  
}
