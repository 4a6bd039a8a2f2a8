/*
 * A fragment with no view that produces a mini flowsheet for a list of row ids at one time
 * instant, and returns it to its parent. The entity comes either from a ResourceClient or, when
 * the session's createColumnOnClient flag is set, from buildEntity working on the parent's own
 * session. show and clearLoadingFlags share the column's isCurrentlyLoading flag, which stops a
 * second worker being started while one is still running. The lifecycle sets things up in order:
 * onAttach stores the MiniFsHost parent, onCreate reads the arguments, and onResume starts the
 * load. deliverResult and dismiss are the two ways the worker ends.
 */
package com.brivitra.clinical.flowsheets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brivitra.clinical.model.flowsheets.FlowsheetsSession;
import com.brivitra.haiku.resources.flowsheets.ColumnEntity;
import com.brivitra.haiku.resources.flowsheets.FlowsheetsEntity;
import com.brivitra.haiku.resources.flowsheets.MiniFsEntity;
import com.brivitra.haiku.resources.flowsheets.MiniFsIdentifier;
import com.brivitra.switchboard.resources.ResourceClient;
import com.brivitra.switchboard.resources.ResourceClientDelegate;
import com.brivitra.switchboard.resources.ResourceStatus;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class LoadMiniFsWorkerFragment extends com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment implements ResourceClientDelegate<MiniFsEntity>{
    private ResourceClient<MiniFsEntity> resourceClient;
    private MiniFsIdentifier identifier;
    private boolean createLocally;
    private MiniFsCallback callback;
    private MiniFsHost sessionHost;

    /**
     * The parent fragment must implement this. getFsSession supplies the session for local builds
     * and for clearing flags, and onMiniFsResult receives every result before the optional
     * callback does.
     */
    public interface MiniFsHost
    {
        FlowsheetsSession getFsSession();
        void onMiniFsResult( LoadMiniFsWorkerFragment fragment, MiniFsEntity miniFS );
    }

    /**
     * It extends Serializable because newInstance stores the callback in the argument bundle with
     * putSerializable, so implementations must be serializable.
     */
    public interface MiniFsCallback extends Serializable
    {
        void onMiniFsLoaded( Fragment hostMiniFsFragment, MiniFsEntity miniFS, boolean isBackgroundOnly);
    }

    public LoadMiniFsWorkerFragment()
    {
        super();

        resourceClient = null;
        identifier = null;
        createLocally = false;
        callback = null;
        sessionHost = null;
    }

    /**
     * The entity always carries the session's settings and security. Rows and a column are added
     * only when floIDs is non-null. For example, two ids give two rowData entries, plus one column
     * if the session reports a column at that instant, and zero columns otherwise.
     */
    private static MiniFsEntity buildEntity( MiniFsIdentifier identifier, FlowsheetsSession session )
    {
        MiniFsEntity miniFSEntity = new MiniFsEntity();
        miniFSEntity.settings = session.getFsSettings();
        miniFSEntity.security = session.getFsSecurity();
        miniFSEntity.miniFlowsheet = new MiniFsEntity.MiniFlowsheetEntity();

        if( identifier.floIDs != null )
        {
            // One column key, built from the instant and the encounter DAT, is used for every row
            // lookup and for the column.
            String columnKey = FlowsheetsSession.generateColumnKey( identifier.instant, identifier.encounterIdentifier.EncounterDAT  );
            for( String floID : identifier.floIDs )
            {
                FlowsheetsEntity.RowDataEntity rowData = new FlowsheetsEntity.RowDataEntity();
                rowData.rowEntity = session.getRowDef( floID, columnKey );
                miniFSEntity.miniFlowsheet.rowData.add( rowData );
            }

            // Existence is checked by instant, but the column is then fetched by the key built
            // above.
            if( session.doesColumnExist( identifier.instant ) )
            {
                miniFSEntity.miniFlowsheet.columns.add( session.getColumn( columnKey ) );
            }
        }

        return miniFSEntity;
    }

    private void loadLocally()
    {
        deliverResult( buildEntity( identifier, sessionHost.getFsSession() ) );
    }

    /**
     * Nothing happens when the column exists and is already marked as loading. For example, a
     * second call for the same instant while the first worker is still running adds no new worker.
     * When no column exists there is no flag to set, so each call adds its own worker.
     */
    public static void show( Fragment parentFragment, String tag, String deptId, String groupId, String userId, String empInternalId, List<String> floIDs, Date instant, FlowsheetsSession session, MiniFsCallback callback )
    {
        ColumnEntity column = session.getColumn( FlowsheetsSession.generateColumnKey( instant, empInternalId ) );
        if( column == null || ( column.isCurrentlyLoading == false ) )
        {
            if( column != null )
            {
                column.isCurrentlyLoading = true;
            }

            // The local or remote choice is fixed here from the session entity's
            // createColumnOnClient flag and travels in the arguments.
            LoadMiniFsWorkerFragment loader = newInstance( deptId, groupId, userId, empInternalId, floIDs, instant, session.getEntity().createColumnOnClient, callback );

            FragmentTransaction ft = parentFragment.getChildFragmentManager().beginTransaction();
            ft.add( loader, tag );
            ft.commit();
        }
    }

    /**
     * Resets the flag on every column in the result (skipped when the result is null), and on the
     * session column under this worker's own key.
     */
    private void clearLoadingFlags( MiniFsEntity miniFs )
    {
        if( miniFs != null )
        {
            for( ColumnEntity column : miniFs.miniFlowsheet.columns )
            {
                column.isCurrentlyLoading = false;
            }
        }

        // This requires sessionHost to be non-null, so both deliverResult and dismiss call it
        // before clearing sessionHost.
        if( sessionHost.getFsSession() != null )
        {
            ColumnEntity column = sessionHost.getFsSession().getColumn( getColumnKey() );
            if( column != null )
            {
                column.isCurrentlyLoading = false;
            }
        }
    }

    static private LoadMiniFsWorkerFragment newInstance( String deptId, String groupId, String userId, String empInternalId, List<String> floIDs, Date instant, boolean createLocally, MiniFsCallback callback )
    {
        Bundle args = new Bundle();
        args.putSerializable( "IDENTIFIER", new MiniFsIdentifier( instant, groupId, deptId, empInternalId, userId, floIDs ) );
        args.putBoolean( "CREATE_LOCALLY", createLocally );
        args.putSerializable( "MINIFS_CALLBACK", callback );

        LoadMiniFsWorkerFragment fragment = new LoadMiniFsWorkerFragment();
        fragment.setArguments( args );

        return fragment;
    }

    /**
     * Flags are cleared first so the host sees the column as idle. The host is told before the
     * optional callback, and isBackgroundOnly is always false.
     */
    private void deliverResult( MiniFsEntity result )
    {
        clearLoadingFlags( result );
        sessionHost.onMiniFsResult( this, result );

        if( callback != null )
        {
            callback.onMiniFsLoaded( getParentFragment(), result, false );
        }

        // Clearing the host here stops onDetach from touching the session again after a delivered
        // result.
        sessionHost = null;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove( this );
        transaction.detach( this );
        transaction.commitNow();
    }

    /**
     * Ends the worker without delivering: it clears the loading flag, unbinds the delegate and
     * drops both references, then applies a transaction to itself.
     */
    public void dismiss()
    {
        clearLoadingFlags( null );

        if( resourceClient != null )
        {
            resourceClient.setDelegate( null );
        }

        sessionHost = null;
        callback = null;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove( this );
        transaction.detach( this );
        transaction.commitAllowingStateLoss();
    }

    public Date getInstant()
    {
        return identifier.instant;
    }

    public String getColumnKey()
    {
        // Must build the key the same way as buildEntity does, from the instant and the encounter
        // DAT, so that flags are cleared on the same column that was looked up.
        return FlowsheetsSession.generateColumnKey( identifier.instant, identifier.encounterIdentifier.EncounterDAT );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        return null;
    }

    @Override
    public void updated( MiniFsEntity resource, ResourceStatus resourceStatus )
    {
        // Null updates are ignored; the delegate is unbound before delivery, so at most one result
        // is delivered.
        if( resource != null )
        {
            resourceClient.setDelegate( null );
            deliverResult( resource );
        }
    }

    @Override
    public void onAttach( final Context context )
    {
        super.onAttach( context );

        // Having no parent also fails this check, so the worker can only be added as a child
        // fragment.
        if( !( getParentFragment() instanceof MiniFsHost ) )
        {
            throw new IllegalStateException( "Parent fragment of LoadMiniFsWorkerFragment must implement the Callback interface" );
        }

        sessionHost = (MiniFsHost)getParentFragment();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        callback = (MiniFsCallback)getArguments().getSerializable( "MINIFS_CALLBACK" );
        createLocally = getArguments().getBoolean( "CREATE_LOCALLY", false );
        identifier = (MiniFsIdentifier)getArguments().getSerializable( "IDENTIFIER" );

        // In local mode resourceClient stays null, which is why onPause, onResume and dismiss
        // check it for null.
        if( !createLocally )
        {
            resourceClient = getHaikuApplication().getClientFor( identifier );
            resourceClient.purge();
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // A non-null host means detach came before delivery or dismissal. The flag is cleared so
        // that a later show for the same column is not blocked.
        if( sessionHost != null )
        {
            ColumnEntity column = sessionHost.getFsSession().getColumn( getColumnKey() );
            if( column != null )
            {
                column.isCurrentlyLoading = false;
            }
        }

        sessionHost = null;
        callback = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if( resourceClient != null )
        {
            resourceClient.setDelegate( null );
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if( createLocally )
        {
            // The build is posted rather than run inline, so deliverResult and its fragment
            // transaction run after onResume has returned.
            new Handler().post( () -> loadLocally() );
        }
        else if( resourceClient != null )
        {
            // The delegate is bound only while resumed, which matches the unbinding in onPause.
            resourceClient.setDelegate( this );
        }
    }
}
