// Stand-in of the platform's kd.bos.bec.model.KDBizEvent, written for this module: a business event with its JSON source.
package kd.bos.bec.model;

/**
 * source: {"entityNumber":..,"operation":..,"businesskeys":["id",..],"variables":{"orgApiChangeData":{..}}}
 */
public class KDBizEvent {
    private final String eventNumber;
    private final String source;

    public KDBizEvent(String eventNumber, String source) {
        this.eventNumber = eventNumber;
        this.source = source;
    }

    public String getEventNumber() {
        return eventNumber;
    }

    public String getSource() {
        return source;
    }
}
