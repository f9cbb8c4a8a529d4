// Stand-in of the platform's kd.bos.mvc.form.FormView, written for this module: keeps its page cache in a map and its tip notifications in a list that can be read back.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;

public class FormView implements IFormView {
    private final Map<String, String> cache = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }
        };
    }

    @Override
    public void showTipNotification(String msg) {
        notifications.add(msg);
    }

    /** The tip notifications shown, oldest first. */
    public List<String> getNotifications() {
        return notifications;
    }
}
