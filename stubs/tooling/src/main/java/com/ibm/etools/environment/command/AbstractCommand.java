/* Stand-in for the tools' environment framework command base class, which can't be had here: a command that runs in an environment. */
package com.ibm.etools.environment.command;

import com.ibm.etools.environment.common.Environment;
import com.ibm.etools.environment.common.Status;

public abstract class AbstractCommand {
    public abstract Status execute(Environment env);
}
