package se.melterel.tvclient.data;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

/**
 * Job 11's packs: a pack built anew from a response compares equal to the stored one, children and
 * all, as FolderList.updateFolder and updateChild compare them.
 */
public class FolderTest {

	static Folder pack() {
		Folder pack = new Folder("100");
		pack.setName("Basico");
		Vector children = new Vector();
		children.addElement(new Folder("101", pack));
		pack.setChildren(children);
		return pack;
	}

	@Test
	public void twoEqualPacksWithChildrenCompareEqual() {
		assertEquals(pack(), pack());
	}
}
