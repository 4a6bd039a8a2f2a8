/*
 * A fragment that keeps one resource through the client its subclass creates: the client is made
 * on first use (after the subclass has read its arguments) and the fragment is its delegate while
 * resumed. The first entity the client reports goes to onInitialEntity; after saveEntity, the
 * resource's next settled state (or its error) goes to onEntitySaved.
 */
package com.brivitra.haiku.android.infrastructure.dialogs;


import com.brivitra.switchboard.Entity;
import com.brivitra.switchboard.Identifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceError;
import com.brivitra.switchboard.resources.ResourceErrorResponder;
import com.brivitra.switchboard.resources.ResourceStatus;

public abstract class ResourceFragment<E extends Entity> extends BaseFragment<Object, Object>
        implements ResourceClientDelegate<E>, ResourceErrorResponder {
    private ResourceClient<E> resourceClient;
    private boolean initialEntityReported;
    private boolean saving;

    protected abstract ResourceClient<E> createResourceClient();

    protected void onInitialEntity(E initialEntity) {
    }

    protected void onEntitySaved(E entity, ResourceError error) {
    }

    /** Whether the user may change the entity: not on a read-only server. */
    protected boolean isEditable(E entity) {
        return !getEpicSettings().getServerInfo().isReadOnly();
    }

    /** Made on first use, once the subclass has read its arguments (in its onCreate, after the base's). */
    public ResourceClient<E> getResourceClient() {
        if (resourceClient == null) {
            resourceClient = createResourceClient();
        }
        return resourceClient;
    }

    /**
     * Puts the entity into the resource, which stores it on the server; onEntitySaved follows.
     */
    protected void saveEntity(E entity) {
        saving = true;
        getResourceClient().put(entity);
    }

    @Override
    public void onResume() {
        super.onResume();
        getResourceClient().setDelegate(this);
    }

    @Override
    public void onPause() {
        getResourceClient().setDelegate(null);
        super.onPause();
    }

    @Override
    public void updated(E current, ResourceStatus status) {
        if (saving) {
            if (!status.isBusy()) {
                saving = false;
                onEntitySaved(current, null);
            }
            return;
        }
        if (!initialEntityReported && current != null) {
            initialEntityReported = true;
            onInitialEntity(current);
        }
    }

    @Override
    public void resourceErrorUpdate(Identifier identifier, ResourceError error) {
        if (saving) {
            saving = false;
            onEntitySaved(null, error);
        }
    }
}
