/*
 * Orders EPG programs for Utils sorting: lessThan is true only when a's start time is strictly
 * earlier than b's.
 */
package se.melterel.tvclient.data;

import se.melterel.tvclient.util.Utils;

public class ProgramComparator implements Utils.Comparator {

	public boolean lessThan(Object a, Object b) {
		Epg.EpgProgram pa = (Epg.EpgProgram)a;
		Epg.EpgProgram pb = (Epg.EpgProgram)b;
		if (pa.startTime.getTime() < pb.startTime.getTime()) {
			return true;
		}
		return false;
	}

}
