// Stand-in of the platform's kd.bos.dataentity.entity.DataEntityState, written for this module: tells whether an object was loaded from or saved to the database.
package kd.bos.dataentity.entity;

public class DataEntityState {

    private boolean fromDatabase;

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }
}
