/*
 * Plays the race mode, started as stage mode 1, and checks its scoring, unit movement, steering,
 * collisions, HUD and end report. Private DriveTable state is read with MenuTestBase's reflective
 * get. Holding up drives fast and holding left steers. Units are built by hand to test where they
 * spawn and what each kind does on a hit.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class RaceTest extends MenuTestBase {
    @Test
    public void raceRunsScoresAndEndsWithItsReport() throws Exception {
        startStage(1);
        final DriveTable race = stage().race;
        int total = GameStats.getTotal();
        hold(1);
        frames(30);
        release(1);
        // With up held, 30 fast frames at speed 8 score at least 30 * 8 / 15 * 3 = 48 points.
        assertTrue(GameStats.getTotal() >= total + 30 * 8 / 15 * 3);
        final Vector units = (Vector) get(race, "units");
        waitFor("a unit", new Check() { public boolean ok() { return units.size() > 0; } });
        AnimationLoader unit = DriveUnit.getSprite((DriveUnit) units.lastElement());
        int y = unit.y;
        frames(2);
        assertTrue(unit.y > y);
        int carX = ((Integer) get(race, "carX")).intValue();
        hold(2);
        frames(5);
        release(2);
        assertTrue(((Integer) get(race, "carX")).intValue() < carX);

        // Emptying the race hp brings up the revive offer; declining it with the right soft key
        // ends the run and writes a report with rows 1 and 2 for the two speeds.
        Game.player.hp[1] = 0;
        waitFor("revive offer", new Check() { public boolean ok() { try { return page() instanceof ShopScreen; } catch (Exception e) { return false; } } });
        key(KeyMapper.softRightAction);
        assertEquals(2, stage().subState);
        String report = ReportLog.entries[ReportLog.entries.length - 1];
        assertTrue(report, report.startsWith("data:\r\n1\t低速\t1\t"));
        assertTrue(report.indexOf("\r\n2\t高速\t3\t") > 0);
        key(8);
        assertEquals(4, GameCanvas.screenState);
    }

    /** Paints the stage's Hud alone on black and counts the drawn pixels where the weapon line goes. */
    static int weaponLinePixels() {
        int w = GameCanvas.instance.screenWidth, h = ArrayUtil.lineHeight;
        Image image = Image.createImage(w, 2 * h + 6);
        // A fresh Graphics draws in black, so this fill gives the background that the pixel count
        // treats as empty.
        image.getGraphics().fillRect(0, 0, w, 2 * h + 6);
        stage().hud.paint(image.getGraphics());
        int[] rgb = new int[60 * h];
        // The sampled area is 60 pixels wide and h tall at the right end of the second line; alpha
        // is masked off when counting.
        image.getRGB(rgb, 0, 60, w - 62, h + 6, 60, h);
        int n = 0;
        for (int i = 0; i < rgb.length; ++i) {
            n += (rgb[i] & 0xFFFFFF) != 0 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void theRaceHudLeavesTheWeaponLineToTheScore() throws Exception {
        startStage(1);
        assertEquals(0, weaponLinePixels());
        startStage(0);
        assertTrue(weaponLinePixels() > 0);
    }

    static boolean atPoint(DriveTable race, int x) {
        boolean at = false;
        for (int p = 0; p < DriveTable.spawnPoints(race).length; ++p) {
            at |= x == DriveTable.toScreenX(race, DriveTable.spawnPoints(race)[p]);
        }
        return at;
    }

    @Test
    public void unitsSpawnHitAndScoreByTheirRows() throws Exception {
        startStage(1);
        // A race loaded from a slot goes on with the hp it was saved with.
        Game.player.hp[1] = 60;
        Game.save(0);
        Game.load(0);
        StageScreen old = stage();
        GameCanvas.instance.enterStage();
        waitNewStage(old);
        assertEquals(60, Game.player.hp[1]);
        key(KeyMapper.softLeftAction);
        DriveTable race = stage().race;
        short[] range = DriveTable.spawnRange(race);
        boolean offPoint = false;
        for (int i = 0; i < 40; ++i) {
            AnimationLoader zombie = DriveUnit.getSprite(new DriveUnit(race, 0));
            // Type 0 units start exactly on a spawn point, above the top edge by their fourth
            // bounds value; type 1 units may land anywhere in the spawn range, so over 40 tries at
            // least one must miss every point.
            assertTrue(atPoint(race, zombie.x));
            assertEquals(-zombie.getBounds()[3], zombie.y);
            AnimationLoader rock = DriveUnit.getSprite(new DriveUnit(race, 1));
            assertTrue(rock.x >= DriveTable.toScreenX(race, range[0]) && rock.x <= DriveTable.toScreenX(race, range[1]));
            assertTrue(rock.y < 0);
            offPoint |= !atPoint(race, rock.x);
        }
        assertTrue(offPoint);

        GameStats.restart();
        // A type 0 hit scores 1, type 1 costs 20 hp (60 to 40), and type 2 pays 50 money.
        DriveTable.hit(new DriveUnit(race, 0));
        assertEquals(1, GameStats.getTotal());
        DriveTable.hit(new DriveUnit(race, 1));
        assertEquals(40, Game.player.hp[1]);
        int money = Game.money;
        DriveTable.hit(new DriveUnit(race, 2));
        assertEquals(money + 50, Game.money);

        // Slow frames score the distance once, fast ones (up held) twice as far and three times.
        Vector units = (Vector) get(race, "units");
        GameStats.restart();
        for (int i = 0; i < 30; ++i) {
            if (i == 15) {
                hold(1);
            }
            // Clearing units before each update keeps collisions from changing the score: 15 slow
            // frames give 15 * 4 / 15 = 4 and 15 fast ones give 15 * 8 / 15 * 3 = 24, 28 in all.
            units.removeAllElements();
            race.update();
        }
        release(1);
        assertEquals(15 * 4 / 15 + 15 * 8 / 15 * 3, GameStats.getTotal());
        assertEquals(8, Wave.getSpeed((Wave) get(race, "leftEdge")));
    }
}
