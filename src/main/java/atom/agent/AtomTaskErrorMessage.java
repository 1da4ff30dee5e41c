/*
 * Supplies a task-add error message on demand, built on each get call by appending the held task
 * bean and context through their string forms.
 */
package atom.agent;

import android.content.Context;

import rom.StringSupplier;
import task.TaskBean;

public final class AtomTaskErrorMessage implements StringSupplier{

    public final TaskBean taskBean;
    public final Context context;
    public AtomTaskErrorMessage(Context context, TaskBean taskBean){
        super();
        this.taskBean = taskBean;
        this.context = context;
    }

    @Override
    public String get() {
        return "AtomAgent add Task error -- bean or context is null--" + this.taskBean + "," + this.context;
    }
}
