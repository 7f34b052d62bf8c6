/*
 * Feeds a list view with the EPG programs of one channel on one day, as rows of start time and
 * program name. Choosing a day with useEpgForChannelIdAtDate or useDate, or a change reported by
 * the observed Epg, rebuilds the list in run. run swaps in that day's programs and posts an
 * EPG_UPDATED notification so views redraw. useEpgForChannelIdAtDate must come first, because the
 * other day lookups use the channel id it stores.
 */
package se.melterel.tvclient.gui.screen.guide;

import java.util.Date;
import java.util.Vector;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.data.Epg;
import se.melterel.tvclient.data.ObservableData;
import se.melterel.tvclient.data.Observer;
import se.melterel.tvclient.gui.list.DataSource;
import se.melterel.tvclient.gui.list.ListView;
import se.melterel.tvclient.notificationcenter.Notification;
import se.melterel.tvclient.notificationcenter.NotificationCenter;
import se.melterel.tvclient.util.Utils;

public class EpgDatasource implements DataSource, Observer, Runnable{
	public static final String EPG_UPDATED = "epg";
	Vector programs;
	Epg.EpgDay day;
	String channelId;
	public EpgDatasource() {
		ServiceRegistry.instance().getDataProvider().getEpg().addObserver(this);
		programs = new Vector();
		// The first run happens before any day is set, so it publishes an empty list unless a day
		// is set first.
		new Thread(this).start();
	}
	/**
	 * Cell 0 gives the formatted start time and cell 1 the program name. Any other cell, or a row
	 * at or past the end of the list, gives null, which EpgItem shows as empty text.
	 */
	public Object listViewObjectValueForLocation(ListView aListView, int cell, int rowIndex) {
		if (programs != null && rowIndex < programs.size()) {
			Epg.EpgProgram p = (Epg.EpgProgram) programs.elementAt(rowIndex);
			switch(cell) {
			case 0:
				return Utils.getFormatedTime(p.startTime);
			case 1:
				return p.programName;
			}
		}
		return null;
	}
	public int numberOfRowsInListView(ListView list) {
		return programs!=null ? programs.size() : 0;
	}
	/**
	 * Stores the channel that useDate, epgListExist, getDayAsIs and forceDownloadDaySync use
	 * later.
	 */
	public void useEpgForChannelIdAtDate(String channelId, Date date) {
		this.channelId = channelId;
		day = ServiceRegistry.instance().getDataProvider().getEpg().getEpgDataFull(channelId, date);
		update(null);
	}
	public void useDate(Date date) {
		day = ServiceRegistry.instance().getDataProvider().getEpg().getEpgDataFull(channelId, date);
		update(null);
	}
	public boolean epgListExist(Date date) {
		return !ServiceRegistry.instance().getDataProvider().getEpg().isEpgDataEmpty(channelId, date);
	}
	public Epg.EpgDay getDayAsIs(Date date) {
		return ServiceRegistry.instance().getDataProvider().getEpg().getDayAsIs(channelId, date);
	}
	
	public void forceDownloadDaySync(Date date){
		ServiceRegistry.instance().getDataProvider().getEpg().forceDownloadDaySync(channelId, date);
	}
	public Epg.EpgProgram programAtIndex(int index) {
		if (programs != null && index > -1 && index < programs.size()) {
			return (Epg.EpgProgram) programs.elementAt(index);
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the row of the channel's current program when it is in the shown list, and row 0
	 * otherwise. For example, a list of five with the current show third gives 2, while a day
	 * without it gives 0. The lookup depends on the program's equals.
	 */
	public int indexOfCurrrentShow() {
		if (programs != null) {
			Epg.EpgProgram program = ServiceRegistry.instance().getDataProvider().getEpg().getCurrentProgramForChannelWithId(channelId);
			if(programs.contains(program))
				return programs.indexOf(program);
			return 0;
		} else {
			return -1;
		}
	}
	
	/**
	 * Rebuilds on the caller's thread, so after an Epg change or a new day the list is already
	 * updated when this returns.
	 */
	public void update(ObservableData data) {
		run();
	}
	
	public void run() {
		Vector temp;
		// The day is read once, so the same value is used both to build the list and for the check
		// below.
		Epg.EpgDay runDay = day;
		if (runDay!=null) {
			temp = runDay.getPrograms();
		} else {
			temp = new Vector();
		}
		// The list is swapped by one assignment, never edited in place and never null. A late run
		// for a day no longer in use, such as the constructor's, publishes nothing.
		synchronized (this) {
			if (runDay == day)
				programs = temp;
			temp = null;
		}
		// Tell the views to update
		NotificationCenter.defaultCenter().postNotification(
				new Notification(EPG_UPDATED, null));
	}
}
