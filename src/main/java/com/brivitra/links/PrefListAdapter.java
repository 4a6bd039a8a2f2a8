/*
 * The list a links screen starts with: it loads the links of its source (the "SourceActivity"
 * argument, user or patient) from the server and lists them by name. A tapped link goes, as its
 * map of "id", "link" and "name", to the LinkActionHandler that hosts the list.
 */
package com.brivitra.links;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.brivitra.communication.CallContext;
import com.brivitra.communication.Command;
import com.brivitra.communication.ResponseDelegate;
import com.brivitra.haiku.android.infrastructure.dialogs.ListViewFragment;
import com.brivitra.haiku.android.text.ActivityServiceLocator;

import java.util.ArrayList;
import java.util.HashMap;

public class PrefListAdapter extends ListViewFragment<Object, LinkActionHandler>
		implements ResponseDelegate<GetLinks.Request, GetLinks.Response>
{
	private LinksHostFragment.LinksSource source;
	private ArrayList<HashMap<String, String>> links = new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		source = (LinksHostFragment.LinksSource) getArguments().getSerializable("SourceActivity");
		setTitle(source == LinksHostFragment.LinksSource.Patient ? StringResources.patientLinksTitle : StringResources.userLinksTitle);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		loadLinks();
	}

	private void loadLinks()
	{
		showProgressBar();
		GetLinks.load(this, getEpicConnection(), source, this);
	}

	@Override
	protected void onRefresh()
	{
		super.onRefresh();
		loadLinks();
	}

	@Override
	public void commandDidFinish(CallContext context, Command<? extends GetLinks.Request, ? extends GetLinks.Response> command)
	{
		if (command.hasError())
		{
			showError(command.getError());
			return;
		}
		links = command.getResponse().getLinks();
		if (listView != null)
			showContent();
	}

	@Override
	public ListAdapter createAdapter()
	{
		return new SimpleAdapter(getContext(), links, android.R.layout.simple_list_item_1,
				new String[]{"name"}, new int[]{android.R.id.text1});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		ActivityServiceLocator.getService(this, LinkActionHandler.class).handleLink(links.get(position - l.getHeaderViewsCount()));
	}
}
