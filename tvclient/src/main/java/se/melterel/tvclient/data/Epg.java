/*
 * Caches EPG programs per channel id, and inside each channel per Calendar day-of-week value, so
 * the same weekday in different weeks shares one EpgDay. Programs enter through addEpgData, which
 * files each one under the weekday of its start time, drops duplicate start times and keeps the
 * day's list sorted with ProgramComparator. Readers can take a day as it is (getDayAsIs), request
 * it in the background (getEpgDataFull) or download it blocking (forceDownloadDaySync); the
 * channels table is the lock for these. Programs of one particular genre also schedule timer tasks
 * that notify channel-list and EPG observers at their start and end.
 */
package se.melterel.tvclient.data;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import se.melterel.tvclient.ServiceRegistry;
import se.melterel.tvclient.util.Log;
import se.melterel.tvclient.util.Utils;

/**
 * This class represents EPG data for multiple channels.
 */
public class Epg extends ObservableData {

	/**
	 * Maps channel id to EpgChannel and also serves as the lock around reads and writes of the
	 * cache.
	 */
	Hashtable channels = null;
	ProgramComparator comparator;

	/**
	 * Static, so one timer and one set of pending notify times are shared by all Epg instances;
	 * both are created lazily in scheduleNotifyTimerTask.
	 */
	private static Timer timer;
	private static Hashtable notifyTimes;
	
	public static class EpgChannel {
		
		/**
		 * Keyed by Integer day of week as Calendar returns it, Calendar.SUNDAY (1) to
		 * Calendar.SATURDAY (7).
		 */
		Hashtable days = null;
		String id = null;
		
		public EpgChannel(String channelId) {
			id = channelId;
			days = new Hashtable();
		}
	}
	
	public static class EpgDay {
		
		public Integer dayOfWeek = null;
		private Vector programs = null;
		private boolean requested;
		private boolean forcedDownloaded = false;
		
		public EpgDay(Integer aDay) {
			dayOfWeek = aDay;
			programs = new Vector();
		}
		
		public void addProgram(EpgProgram program) {
			programs.addElement(program);
		}
		
		public Vector getPrograms() {
			return programs;
		}
		
		/**
		 * Linear scan with exclusive bounds, so at exactly a program's start or end millisecond no
		 * program is current.
		 */
		public EpgProgram getCurrentProgram() {
			Enumeration progEn = programs.elements();
			EpgProgram prog = null;
			long now = Utils.currentTimeMillis();
			while (progEn.hasMoreElements()) {
				prog = (EpgProgram)progEn.nextElement();
				if (now > prog.startTime.getTime() && now < prog.endTime.getTime()) {
					return prog;
				}
			}
			return null;
		}
		
		/**
		 * Returns the element after the current one in list order. That is the following program
		 * because addEpgProgramToProgramList keeps the list sorted. Returns null when nothing is
		 * current or the current program is the last one stored.
		 */
		public EpgProgram getNextProgram() {
			Enumeration progEn = programs.elements();
			EpgProgram prog = null;
			long now = Utils.currentTimeMillis();
			while (progEn.hasMoreElements()) {
				prog = (EpgProgram)progEn.nextElement();
				if (now > prog.startTime.getTime() && now < prog.endTime.getTime()) {
					if (progEn.hasMoreElements()) {
						return (EpgProgram)progEn.nextElement();
					}
				}
			}
			return null;
		}
		
		/**
		 * Sets the flag that indicates whether or not an EPG request was made
		 * for this day.
		 */
		public void setRequested(boolean requested) {
			this.requested = requested;
		}
		
		/**
		 * Indicates whether or not an EPG request was made for this day.
		 */
		public boolean isRequested() {
			return this.requested;
		}
		
		public void setForcedDownloaded(boolean value) {
			forcedDownloaded = value;
		}

		public boolean isForcedDownloaded() {
			return forcedDownloaded;
		}

	}
	
	public static class EpgProgram {
		
		public Date startTime;
		public Date endTime;
		public String programName;
		public String programDescription;
		public String programGenre;

		public EpgProgram(String name, String description, String genre, long start, long end) {
			programName = name;
			programDescription = description;
			programGenre = genre;
			startTime = new Date(start);
			endTime = new Date(end);
		}
		
		/**
		 * For example, a start of 9:05 and an end of 10:30 become "09:05-10:30  name", with each
		 * field padded to two digits.
		 */
		public String getTextForUI() {
			String text = "";
			Calendar calstart = Utils.getDate(startTime);
			Calendar calend = Utils.getDate(endTime);

			String startHour = Integer.toString(calstart.get(Calendar.HOUR_OF_DAY));
			if (startHour.length() < 2) {
				startHour = "0" + startHour;
			}
			String startMinute = Integer.toString(calstart.get(Calendar.MINUTE));
			if (startMinute.length() < 2) {
				startMinute = "0" + startMinute;
			}
			String endHour = Integer.toString(calend.get(Calendar.HOUR_OF_DAY));
			if (endHour.length() < 2) {
				endHour = "0" + endHour;
			}
			String endMinute = Integer.toString(calend.get(Calendar.MINUTE));
			if (endMinute.length() < 2) {
				endMinute = "0" + endMinute;
			}

			text += startHour + ":" + startMinute + "-" + endHour + ":" + endMinute + "  " + programName;			
			return text;
		}

		public String toString() {
			return new String("EPG info: " + programName + "\n" + startTime.toString() + "-" + endTime.toString() + "\n" + programDescription);
		}
	}
	
	public Epg() {
		channels = new Hashtable();
		comparator = new ProgramComparator();
	} 
	
	/**
	 * Returns the EpgDay for the channel and day, creating it if needed. Triggers an HTTP request
	 * in the background if the day has not been requested yet.
	 * @param channel
	 * @param day
	 * @return the cached day, possibly still without programs
	 */
	public EpgDay getEpgDataFull(String channel, Date day) {
		Calendar cal = Utils.getDate(day);
		// Only the weekday of day is used, so a date exactly one week later maps to the same
		// cached EpgDay.
		Integer dow = new Integer(cal.get(Calendar.DAY_OF_WEEK));
		synchronized(channels) {
			boolean request = false;
			EpgDay ed = null;
			if (channels.containsKey(channel)) {
				EpgChannel ec = (EpgChannel)channels.get(channel);
				if (ec.days.containsKey(dow)) {
					ed = (EpgDay)ec.days.get(dow);
				} else {
					ed = new EpgDay(dow);
					ec.days.put(dow, ed);
					request = true;
				}
			} else {
				EpgChannel ec = new EpgChannel(channel);
				ed = new EpgDay(dow);
				ec.days.put(dow, ed);
				channels.put(channel, ec);
				request = true;
			}
			
			//Send a request if the day is new or has not been requested yet.
			if (request || !ed.isRequested()) {
				ed.setRequested(true);
				// The start is clamped to now, so for today only the remaining part of the day is
				// fetched.
				String baseUrl = ServiceRegistry.instance().getDataProvider().getConfig().getEpgUrl(channel, 
						Math.max(Utils.currentTimeMillis(), Utils.getMillisAtBeginningOfDay(day)), Utils.getMillisAtEndOfDay(day));
				ServiceRegistry.instance().getComm().processUrlASync(baseUrl);
			}
			
			return ed;
		}
	}
	
	/**
	 * True unless the cached day for that weekday holds at least one program. It creates nothing
	 * and sends no request.
	 */
	public boolean isEpgDataEmpty(String channel, Date day) {
		Calendar cal = Utils.getDate(day);
		Integer dow = new Integer(cal.get(Calendar.DAY_OF_WEEK));
		synchronized(channels) {
			if (channels.containsKey(channel)) {
				EpgChannel ec = (EpgChannel)channels.get(channel);
				if (ec.days.containsKey(dow)) {
					EpgDay ed = (EpgDay)ec.days.get(dow);
					Vector programs = ed.getPrograms();
					if(programs != null) {
						if (programs.size() > 0) {
							return false;
						}
					}
				}
			}
			return true;
		}
	}
	
	/**
	 * Returns an EpgDay containing an currently downloaded (cached) epg data for the day.
	 * Has no side effect. 
	 * @param channel
	 * @param day
	 * @return null if the day is not cached
	 */
	public EpgDay getDayAsIs(String channel, Date day) {
		Calendar cal = Utils.getDate(day);
		Integer dow = new Integer(cal.get(Calendar.DAY_OF_WEEK));
		synchronized(channels) {
			if (channels.containsKey(channel)) {
				EpgChannel ec = (EpgChannel)channels.get(channel);
				if (ec.days.containsKey(dow)) {
					return (EpgDay)ec.days.get(dow);
				}
			}
			return null;
		}
	}
	
	/**
	 * Downloads the epg for this channel and day immediately in the current thread.
	 * This call is blocking.
	 * @param channel
	 * @param day
	 */
	public void forceDownloadDaySync(String channel, Date day) {
		Calendar cal = Utils.getDate(day);
		Integer dow = new Integer(cal.get(Calendar.DAY_OF_WEEK));
		// Creates the day entry and marks it requested under the lock, then releases the lock
		// before the blocking download so other threads can keep using the cache meanwhile.
		synchronized(channels) {
			EpgDay ed = null;
			if (channels.containsKey(channel)) {
				EpgChannel ec = (EpgChannel)channels.get(channel);
				if (ec.days.containsKey(dow)) {
					ed = (EpgDay)ec.days.get(dow);
				} else {
					ed = new EpgDay(dow);
					ec.days.put(dow, ed);
				}
			} else {
				EpgChannel ec = new EpgChannel(channel);
				ed = new EpgDay(dow);
				ec.days.put(dow, ed);
				channels.put(channel, ec);
			}
			ed.setRequested(true);
		}
		String baseUrl = ServiceRegistry.instance().getDataProvider().getConfig().getEpgUrl(channel, 
				Math.max(Utils.currentTimeMillis(), Utils.getMillisAtBeginningOfDay(day)), Utils.getMillisAtEndOfDay(day));
		boolean downloadOk = ServiceRegistry.instance().getComm().processUrl(baseUrl);
		// Only a successful processUrl marks the day as force-downloaded; a failed download leaves
		// it merely flagged as requested.
		synchronized(channels) {
			if (downloadOk) {
				EpgDay ed = getDayAsIs(channel, day);
				if (ed != null) {
					ed.setForcedDownloaded(true);
				}
			}
		}
	}
	
	/**
	 * Just a help function for the GUI.
	 * @param chId - channel id
	 * @return the program running now, or null
	 */
	public EpgProgram getCurrentProgramForChannelWithId(String chId) {
		// Uses the current weekday from Utils.getDate(), so only the EpgDay stored under today's
		// weekday is searched.
		Calendar cal = Utils.getDate();		
		Integer dow = new Integer(cal.get(Calendar.DAY_OF_WEEK));
		synchronized(channels) {
			if (channels.containsKey(chId)) {
				EpgChannel ec = (EpgChannel)channels.get(chId);
				if (ec.days.containsKey(dow)) {
					EpgDay day = (EpgDay)ec.days.get(dow);
					return day.getCurrentProgram();
				}
			}
			return null;
		}
	}
	
	/**
	 * Just a help function for the GUI.
	 * @param chId - channel id
	 * @return the program following the current one, or null
	 */
	public EpgProgram getNextProgramForChannelWithId(String chId) {
		Calendar cal = Utils.getDate();		
		Integer dow = new Integer(cal.get(Calendar.DAY_OF_WEEK));
		synchronized(channels) {
			if (channels.containsKey(chId)) {
				EpgChannel ec = (EpgChannel)channels.get(chId);
				if (ec.days.containsKey(dow)) {
					EpgDay day = (EpgDay)ec.days.get(dow);
					return day.getNextProgram();
				}
			}
			return null;
		}
	}
	
    /**
     * Keys and values are the same Long, so the table works as a set of times that already have a
     * pending timer task.
     */
    final void removeNotifyTime(long notifyTime) {
        if (notifyTimes != null) {
            Long nt = new Long(notifyTime);
            notifyTimes.remove(nt);            
        }
    }

    private boolean existsNotifyTime(long notifyTime) {
        if (notifyTimes != null) {
            Long nt = new Long(notifyTime);
            return notifyTimes.containsKey(nt);            
        }
        return false;
    }

    private void addNotifyTime(long notifyTime) {
        if (notifyTimes != null) {
            Long nt = new Long(notifyTime);
            notifyTimes.put(nt, nt);
        }
    }
    
    /**
     * Times are epoch milliseconds given as decimal strings; a parse failure is logged and returns
     * false. Returns true only when the program was new for its day.
     */
    public boolean addEpgData(String channelId, String programName, String programDescription, String programGenre, String startTime, String stopTime) {
		try {
			EpgProgram ep = new EpgProgram(programName, programDescription, programGenre, Long.parseLong(startTime), Long.parseLong(stopTime));
	        // For this genre, a start and an end that are still ahead each get one observer
	        // notification. A start already in the past is skipped, and a program that has already
	        // ended schedules nothing.
	        if ("SIN EMISION".equals(ep.programGenre)) {
            	long start = ep.startTime.getTime();
            	long stop = ep.endTime.getTime();
	            if (Utils.currentTimeMillis() <= stop) {
	                if (Utils.currentTimeMillis() <= start && !existsNotifyTime(start)) {
	            		scheduleNotifyTimerTask(start);
	                }
	            	if (!existsNotifyTime(stop)) {
	            		scheduleNotifyTimerTask(stop);
	            	}
	            }
	        }
			synchronized(channels) {
				return addEpgProgramToChannel(channelId, ep);
			}
		} catch (Exception e) {
			Log.exception(this, e);
		}
		return false;
    }
    
    private void scheduleNotifyTimerTask(long time) {
        try {
            if (notifyTimes == null) {
                notifyTimes = new Hashtable();
            }
            if (timer == null) {
                timer = new Timer();
            }
            if (!existsNotifyTime(time)) {
            	// The delay is time minus now. A negative delay makes Timer.schedule throw
            	// IllegalArgumentException, which is caught below, and the time is then not
            	// recorded.
            	timer.schedule(new TimerTask() {
            		public void run() {
            			Log.log(Log.EPG | Log.INFO, "Timer task running, time: "+(new Date(Utils.currentTimeMillis())+" sceduled at: "+(new Date(scheduledExecutionTime()))));
            			ServiceRegistry.instance().getDataProvider().getChannelList().notifyObservers();
            			ServiceRegistry.instance().getDataProvider().getEpg().notifyObservers();
            			// Frees the slot so that a later program with the same time can schedule a
            			// task again.
            			removeNotifyTime(scheduledExecutionTime());
            		}
            	}, time-Utils.currentTimeMillis());
                Log.log(Log.EPG | Log.INFO, "Timer task set to occur " + (new Date(time)) + " delay = " + (time - Utils.currentTimeMillis()));
            	addNotifyTime(time);
            }            
        } catch (IllegalArgumentException e) {
            Log.exception(this, e);
            Log.log(Log.EPG | Log.INFO, "Timer task schedule time was in the past.");
        } catch (Exception e) {
            Log.exception(this, e);
        }
    }

	/**
	 * addEpgData calls this while holding the channels lock, which guards the check-then-put
	 * below.
	 */
	protected boolean addEpgProgramToChannel(String id, EpgProgram ep) {
		if (!channels.containsKey(id)) {
			channels.put(id, new EpgChannel(id));
		}
		return addEpgProgramToDay((EpgChannel)channels.get(id), ep);
	}
	
	protected boolean addEpgProgramToDay(EpgChannel ec, EpgProgram ep) {
		// The day bucket comes from the start time, so a program that crosses midnight is stored
		// only under the weekday on which it starts.
		Calendar cal = Utils.getDate(ep.startTime);
		Integer dayOfWeek = new Integer(cal.get(Calendar.DAY_OF_WEEK));
		if (!ec.days.containsKey(dayOfWeek)) {
			EpgDay ed = new EpgDay(dayOfWeek);
			ec.days.put(dayOfWeek, ed);
		}
		return addEpgProgramToProgramList((EpgDay)ec.days.get(dayOfWeek), ep);
	}
	
	protected boolean addEpgProgramToProgramList(EpgDay ed, EpgProgram ep) {
		boolean contains = false;
		for(int i = 0; i < ed.programs.size(); i++) {
			EpgProgram cp = (EpgProgram)ed.programs.elementAt(i);
			// Duplicates are detected by start time alone, so a second program with the same start
			// but a different name or end is rejected.
			if (cp.startTime.getTime() == ep.startTime.getTime()) {
				contains = true;
				Log.log(Log.EPG | Log.INFO, "Epg item not added. Already exists in list.");
				break;
			}
		}
		if (!contains) {
			ed.addProgram(ep);
			// Re-sorts the whole list after each insert so that getNextProgram can rely on list
			// order.
			Utils.bubbleSort(ed.programs, comparator);
			Log.log(Log.EPG | Log.INFO, "New epg item added to cache: "+ep.programName+" ("+ep.startTime.getTime()+"-"+ep.endTime.getTime()+")");
			return true;
		} else {
			return false;
		}		
	}

}
