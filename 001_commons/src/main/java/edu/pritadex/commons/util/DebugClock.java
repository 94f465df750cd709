package edu.pritadex.commons.util;

/**
 * Debug clock class.
 * <p>
 * The constructor marks the init time.<br>
 * Method tick then prints effectively the time since init and since the last tick.
 */
public class DebugClock
{
	private final String name;
	private final long init_ns;
	private long last_ns;
	
	public DebugClock(final String name)
	{
		this.name=name;
		init_ns=System.nanoTime();
		last_ns=init_ns;
	}
	
	public void tick()
	{
		final long now_ns=System.nanoTime();
		
		// Both values are nanoTime differences divided by 1000, so they are truncated to whole
		// microseconds.
		System.out.println(String.format("%s: clock %d\u00b5s, delta %d\u00b5s",name,((now_ns-init_ns)/1000),((now_ns-last_ns)/1000)));
		
		last_ns=now_ns;
	}
}
