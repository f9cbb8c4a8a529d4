// Stand-in of the platform's kd.bos.schedule.executor.AbstractTask, written for this module: a job the scheduler runs.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

/**
 * The scheduler creates one instance per run and calls execute with the job's parameters.
 */
public abstract class AbstractTask {

    public abstract void execute(RequestContext requestContext, Map<String, Object> taskParams) throws KDException;
}
