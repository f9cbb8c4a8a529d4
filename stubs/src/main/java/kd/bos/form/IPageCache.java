// Stand-in of the platform's kd.bos.form.IPageCache, written for this module: string values kept for one page.
package kd.bos.form;

public interface IPageCache {

    String get(String key);

    void put(String key, String value);
}
