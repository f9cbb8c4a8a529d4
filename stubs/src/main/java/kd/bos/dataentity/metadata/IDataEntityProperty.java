// Stand-in of the platform's kd.bos.dataentity.metadata.IDataEntityProperty, written for this module: a property of an entity type.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}
