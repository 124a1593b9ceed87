/*
 * Wraps an existing Action so that a CreateObject request can be handled by argument name. The
 * ContainerID and Elements inputs are read, and the ObjectID and Result outputs are written back
 * onto the same argument list.
 */
package com.samsung.upnp.media.server.action;

import com.samsung.upnp.Action;

public class CreateObjectAction extends Action {
    /**
     * The new action takes over the given action through the superclass, so the getters and
     * setters below work on that action's arguments.
     */
    public CreateObjectAction(Action action) {
        super(action);
    }

    //////////////////////////////////////////////
    //	Constants
    //////////////////////////////////////////////
    
    public static final String CONTAINER_ID = "ContainerID";
    public static final String ELEMENTS = "Elements";
    public static final String OBJECT_ID = "ObjectID";
    public static final String RESULT = "Result";

    public static final String CONTAINER_ID_DLNA = "DLNA.ORG_AnyContainer";

    /**
     * The comparison is exact and case-sensitive, so only the literal DLNA.ORG_AnyContainer value
     * counts as "any container"; any other id is treated as a specific container.
     */
    public boolean isAnyContainer() {
        return getContainerID().equals(CONTAINER_ID_DLNA);
    }

    //////////////////////////////////////////////
    //	Container ID
    //////////////////////////////////////////////

    public String getContainerID() {
        return getArgumentValue(CONTAINER_ID);
    }

    public String getElements() {
        return getArgumentValue(ELEMENTS);
    }

    //////////////////////////////////////////////
    //	Object ID
    //////////////////////////////////////////////

    public void setObjectID(String value) {
    	setArgumentValue(OBJECT_ID, value);
    }

    //////////////////////////////////////////////
    //	Result
    //////////////////////////////////////////////

    public void setResult(String value) {
    	setArgumentValue(RESULT, value);
    }
}
