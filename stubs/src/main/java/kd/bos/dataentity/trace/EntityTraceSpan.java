// Stand-in of the platform's kd.bos.dataentity.trace.EntityTraceSpan, written for this module: a trace span that records nothing.
package kd.bos.dataentity.trace;

public class EntityTraceSpan implements AutoCloseable {

    public boolean isRealtime() {
        return false;
    }

    public void addLocaleTag(String key, Object value) {
    }

    @Override
    public void close() {
    }
}
