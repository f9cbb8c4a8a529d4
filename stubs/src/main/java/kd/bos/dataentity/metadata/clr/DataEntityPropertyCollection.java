// Stand-in of the platform's kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection, written for this module: the properties of a type by name; get returns null for an unknown name.
package kd.bos.dataentity.metadata.clr;

import java.util.LinkedHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends LinkedHashMap<String, IDataEntityProperty> {

    private static final long serialVersionUID = 1L;
}
