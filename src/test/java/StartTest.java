import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void carouselMoves() {
		Emulator.start();
		assertEquals(0, GameCore.screen);
		Emulator.press(Emulator.UP);
		assertEquals(4, GameCore.screen);
		Emulator.press(Emulator.DOWN);
		Emulator.press(Emulator.DOWN);
		assertEquals(1, GameCore.screen);
	}
}
