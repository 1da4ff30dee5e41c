package com.ixsalin.cryptography.exception;

import app.download.StringBuildHelper;

/**
 * Exception when a scene is not found.
 */
public class SceneNotFoundException extends Exception {
  /**
   * @param scene the scene that was not found
   */
  public SceneNotFoundException(String scene) {
    // Message reads "Scene(x) not found." where x is the scene.
    super(StringBuildHelper.concatThree("Scene(", scene, ") not found."));
  }

  /**
   * Wraps another failure without adding a scene-specific message.
   */
  public SceneNotFoundException(Throwable cause) {
    super(cause);
  }
}
