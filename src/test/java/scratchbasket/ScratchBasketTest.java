package scratchbasket;

import com.dortafen.goldmomente.CodeScreen;
import com.dortafen.goldmomente.DAO.DAOLayer;
import com.dortafen.goldmomente.utils.Helper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchBasketTest {
	@Test public void a() { run("a"); }
	@Test public void b() { run("b"); }
	private void run(String n) {
		System.out.println(n + " helper=" + System.identityHashCode(Helper.getInstance()) + " ctx=" + Helper.getInstance().getContext());
		Robolectric.buildActivity(CodeScreen.class).setup();
		DAOLayer.insertTotalAmount(3, 1.0, 1.0, 1.0); DAOLayer.setActiveAlbumByName("X" + n, n);
		System.out.println(n + " dev=" + DAOLayer.getDeviceCode() + " album=" + DAOLayer.getActiveAlbum() + " total=" + DAOLayer.getTotalAmount());
	}
}
