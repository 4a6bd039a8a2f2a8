/*
 * Base of the media lists: a list of media documents, one row each (description, document type and
 * date). Once the activity is there, and on a pull to refresh, the subclass's startLoad asks the
 * server; its reply goes to onDocumentsLoaded, which lists the documents or shows the error.
 * shouldRefreshMar tells whether the medication record is to be refreshed after the viewer.
 */
package com.brivitra.haiku.android.mediaviewer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brivitra.communication.CommandError;
import com.brivitra.haiku.android.R;
import com.brivitra.haiku.android.infrastructure.dialogs.BaseFragment;

import java.util.List;

public abstract class MediaViewerFragment extends BaseFragment<Object, Object> {
    protected boolean shouldRefreshMar;
    private ArrayAdapter<String> rows;

    protected abstract void startLoad();

    /** Whether the screen shows the viewer's title. */
    protected boolean shouldShowTitle() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setId(R.id.mediaList);
        rows = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(rows);
        setContentView(list);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!shouldShowTitle()) {
            setTitle((CharSequence) null);
        }
        startLoad();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        startLoad();
    }

    protected void showLoadingState() {
        showProgressBar();
    }

    protected void onDocumentsLoaded(List<MediaDocument> documents, CommandError error) {
        if (error != null) {
            showError(error);
            return;
        }
        rows.clear();
        if (documents != null) {
            for (MediaDocument document : documents) {
                StringBuilder row = new StringBuilder(TextUtils.isEmpty(document.getDescription()) ? "" : document.getDescription());
                for (String detail : new String[]{document.getDocumentType(), document.getDate()}) {
                    if (!TextUtils.isEmpty(detail)) {
                        row.append(row.length() > 0 ? "\n" : "").append(detail);
                    }
                }
                rows.add(row.toString());
            }
        }
        showContent();
    }
}
