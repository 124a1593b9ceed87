/*
 * Keeps one media category's child nodes in step with the recorded entries read from DOADatabase.
 * The constructor starts a private handler thread, and update() posts a diff job to it. That job
 * removes item nodes that no longer match a database entry (imported items excepted) and adds a
 * DOARecordedItemNode with resource properties for each new entry. It then refreshes the child
 * count, bumps the content directory's system update id if anything changed, and tells the
 * optional listener. The type given at construction selects which recorded-info list is fetched.
 */
package com.samsung.upnp.media.server.directory.doa;

import android.os.Handler;
import android.os.HandlerThread;

import com.samsung.api.ContentsDirectoryUpdatedListener;
import com.samsung.upnp.media.server.ContentDirectory;
import com.samsung.upnp.media.server.Directory;
import com.samsung.upnp.media.server.object.item.ImportItemNode;
import com.samsung.upnp.media.server.object.item.ItemNode;
import com.samsung.upnp.media.server.object.item.sat.DOARecordedItemNode;
import com.samsung.upnp.media.server.object.item.sat.DOAResourceProperty;

public class DOACategoryDirectory extends Directory {
    public static final int IMAGE = 0;
    public static final int AUDIO = 1;
    public static final int VIDEO = 2;

    private static final String NAME = "DOA";

    /**
     * Static and shared by every instance; each constructor reassigns it from getInstance().
     */
    private static DOADatabase doaDatabase = null;

    /**
     * Any value other than IMAGE, AUDIO or VIDEO makes getCurrentRecordedInfos return null, so
     * update() then changes nothing.
     */
    private int type = -1;
    HandlerThread updateThread;
    Handler updateHandler;

    private boolean prepared = false;

    private ContentsDirectoryUpdatedListener cduListener;
    
    public void setContentsDirectoryUpdatedListener(ContentsDirectoryUpdatedListener listener){
    	this.cduListener = listener;
    }

    public DOACategoryDirectory(String name, int type) {
        super(name);
        updateThread = new HandlerThread("Contents Updater");
        updateHandler = null;

        doaDatabase = DOADatabase.getInstance();

        this.type = type;

        setRestricted(1);
        // The thread must be started before getLooper() so the handler has a running looper to
        // bind to.
        updateThread.start();
        updateHandler = new Handler(updateThread.getLooper());
    }

    @Override
	protected void finalize() throws Throwable {
		// Quitting the looper ends the thread, and updates still queued at that point are
		// discarded.
		this.updateThread.quit();
		super.finalize();
	}

	public int getType() {
        return this.type;
    }

    @Override
    public void update() {
        // Runs on updateThread, so overlapping update() calls are applied one after another rather
        // than concurrently.
        Runnable doUpdate = new Runnable()
        {
            public void run()
            {
                ItemNode currRecNode[] = getRecordedItemNodes();
                DOARecordedInfo recInfoOnDB[] = getCurrentRecordedInfos();

                // A null list means the database could not be opened or the type is unknown; the
                // nodes stay as they are and the listener is not called.
                if (recInfoOnDB == null)
                    return;

                int nCurrRecNodes = currRecNode.length;
                int nRecInfoOnDB = recInfoOnDB.length;
                boolean updateFlag = false;
                boolean hasRecItem = false;
                
                // Remove nodes no longer present in the database (imported items are kept)
                for(int i=0;i<nCurrRecNodes;i++){
                	hasRecItem = false;
                	for(int j=0;j<nRecInfoOnDB;j++){
                		if(currRecNode[i] != null){
	                		// Matching depends on the node's equals accepting a DOARecordedInfo; a
	                		// node that never matches is treated as stale.
	                		if(currRecNode[i].equals(recInfoOnDB[j])){
	                			hasRecItem = true;
	                			break;
	                		}
                		}
                	}
                	if(hasRecItem == false){
                		// Imported items have no database entry but are kept anyway, and the null
                		// slot of a child that is not an item is skipped.
                		if(currRecNode[i] != null && !(currRecNode[i] instanceof ImportItemNode)){
                    		removeContentNode(currRecNode[i]);
                			updateFlag = true;
                		}
                	}
                }
              
                // Add database entries that have no node yet
                for(int j=0;j<nRecInfoOnDB;j++){
                	hasRecItem = false;
                	for(int i=0;i<nCurrRecNodes;i++){
                		if(currRecNode[i] != null){
                     		if(currRecNode[i].equals(recInfoOnDB[j])){
                     			hasRecItem = true;
                    			break;
                    		}
                		}
                	}
	            	if(hasRecItem == false){
	            		DOARecordedItemNode recItem = new DOARecordedItemNode(recInfoOnDB[j]);
	            		addContentNode(recItem);
	            		// Resource properties are built only after the node has been added to this
	            		// directory.
	            		DOAResourceProperty.buildDOAResourceProperty(recItem, recInfoOnDB[j]);
	            		updateFlag = true;
	            	}
                }
                int nContents = getNContentNodes();
                // The count is read after both passes. For example, 5 nodes with 1 removed and 2
                // added gives 6.
                setChildCount(nContents);
                
                if (updateFlag) {
                	
                    ContentDirectory cds = getContentDirectory();

                    if (cds != null)
                        cds.updateSystemUpdateID();
                }
                // The listener is called on every completed update, with updateFlag false when
                // nothing changed.
                if(cduListener != null){
                	cduListener.updatedDirectory(updateFlag, nContents);
                }
            }
        };
        updateHandler.post(doUpdate);
    }

    private ItemNode[] getRecordedItemNodes() {
        int nContents = getNContentNodes();
        // The array is indexed like the content nodes, so a child that is not an ItemNode leaves a
        // null slot.
        ItemNode recNode[] = new ItemNode[nContents];
        for (int i = 0; i < nContents; i++) {
            if (getContentNode(i) instanceof ItemNode)
                recNode[i] = (ItemNode)getContentNode(i);
        }
        return recNode;
    }

    private DOARecordedInfo[] getCurrentRecordedInfos() {
        DOARecordedInfo[] recInfos = null;

        // If the database cannot be opened, null is returned and update() stops.
        if (doaDatabase.open() != true)
            return recInfos;

        switch (type) {
        case IMAGE:
            recInfos = doaDatabase.getImageRecordedInfos();
            break;
        case VIDEO:
            recInfos = doaDatabase.getVideoRecordedInfos();
            break;
        case AUDIO:
            recInfos = doaDatabase.getAudioRecordedInfos();
            break;
        }
        // The database is closed right after the fetch, so it is open only while the list is being
        // read.
        doaDatabase.close();
        
        return recInfos;
    }
    
}
