// Stand-in of the platform's kd.bos.lang.Lang, written for this module: the request languages, named by locale id.
package kd.bos.lang;

public enum Lang {
    zh_CN, en_US
}
