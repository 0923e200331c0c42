// Stand-in for the host platform: a query entity built on a main entity.
package kd.bos.entity;

public class QueryEntityType extends MainEntityType {
    private final MainEntityType mainEntityType;

    public QueryEntityType(String name, MainEntityType mainEntityType) {
        super(name);
        this.mainEntityType = mainEntityType;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }
}
