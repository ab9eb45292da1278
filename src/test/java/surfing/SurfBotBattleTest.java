/*
 * Runs whole battles in one-on-one, melee and team play and checks with assertPlayedEveryRound
 * that a SurfBot had no errors, was never disabled, and in every round fired, hit and moved.
 */
package surfing;

import static org.junit.Assert.*;

import org.junit.Test;

public class SurfBotBattleTest
{
	/** No error or exception, never disabled, and in every round it fired, hit and moved. */
	static void assertPlayedEveryRound(Battles b, String battle)
	{
		assertEquals(battle, "", b.errors.toString());
		// The (?s) flag lets .* span line breaks, so any mention of Exception, Error or disabled
		// anywhere in the output fails.
		assertFalse(battle + " printed: " + b.output, b.output.toString().matches("(?s).*(Exception|Error|disabled).*"));
		assertFalse(battle + ": disabled", b.disabled);
		for (int r = 0; r < b.fired.length; r++)
			assertTrue(battle + " round " + r + ": fired " + b.fired[r] + ", hit " + b.hits[r] + ", moved " + b.moves[r],
				b.fired[r] > 0 && b.hits[r] > 0 && b.moves[r] > 0);
	}

	@Test
	public void playsEveryRoundOfOneOnOneMeleeAndTeamBattles()
	{
		assertPlayedEveryRound(Battles.run(3, "surfing.SurfBot*,sample.Fire"), "1-vs-1");
		assertPlayedEveryRound(Battles.run(2, "surfing.SurfBot*,sample.Walls,sample.SpinBot,sample.Crazy,sample.Tracker"), "melee");
		// The pattern SurfTeam* loads a team instead of a single SurfBot.
		assertPlayedEveryRound(Battles.run(2, "surfing.SurfTeam*,sample.Walls,sample.Fire,sample.Crazy"), "team of two");
	}
}
