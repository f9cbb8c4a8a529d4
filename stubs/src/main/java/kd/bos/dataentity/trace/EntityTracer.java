// Stand-in of the platform's kd.bos.dataentity.trace.EntityTracer, written for this module: hands out trace spans that record nothing.
package kd.bos.dataentity.trace;

public class EntityTracer {

    /** Never null; the stand-in has no trace server, so the span is never realtime. */
    public static EntityTraceSpan create(String type, String name) {
        return new EntityTraceSpan();
    }
}
