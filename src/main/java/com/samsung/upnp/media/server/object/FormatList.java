package com.samsung.upnp.media.server.object;

import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("serial")
public class FormatList extends CopyOnWriteArrayList<Format>
{
	public FormatList()
	{
	}

	public Format getFormat(int n)
	{
		return get(n);
	}
}
