/**
 * Holds one unit built from row n of the DriveTable tables. The unit has a sprite placed at a
 * random x above y 0, plus the type, level, slot table, flag and value copied from the same row.
 * Static accessors expose these fields, and a ready flag starts true and can be cleared. The
 * separate static check isSupported reports false only when verification is enabled, is not
 * switched off by the property, and either total memory is exactly 8000000 bytes or a class named
 * in AppFlags.crack loads.
 */
public class DriveUnit implements ValueProvider
{
    public DriveUnit() {
    }

	public static boolean isSupported()
	{
		boolean b = true;
		if (AppFlags.verifyEnabled)
		{
			// The property key comes from SoundConfig but is read through the Main instance; a
			// missing property leaves the checks on.
			final String appProperty = Main.self.getAppProperty(SoundConfig.checkPropertyKey);
			// a property value of "0" skips the checks below
			if (!(appProperty != null && appProperty.equals("0")))
			{
				if (Runtime.getRuntime().totalMemory() == 8000000L)
				{
					b = false;
				}
				if (!isClassAbsent())
				{
					b = false;
				}
			}
		}
		return b;
	}

	// true when none of the listed classes can be loaded
	private static boolean isClassAbsent()
	{
		boolean b = false;
		// A null AppFlags.crack array ends the loop at once, so b stays false and the method
		// reports true. Otherwise the loop stops at the first name that loads.
		for (int i = 0; AppFlags.crack != null && i < AppFlags.crack.length; ++i)
		{
			try
			{
				Class.forName(AppFlags.crack[i]);
				b = true;
				break;
			}
			catch (ClassNotFoundException ex)
			{
			}
		}
		boolean b2;
		// Only inverts b: a loaded class gives false, none gives true.
		if (!(b2 = b))
		{
			b2 = true;
		}
		else
		{
			b2 = false;
		}
		return b2;
	}

	public DriveUnit(final DriveTable driveTable, final int n)
	{
		sprite = ImageUtil.loadAnimation(null, "/drive/" + DriveTable.spriteNames()[n], 5, false);
		// The fourth bounds entry is negated, so the sprite starts that far above y 0.
		final int y = -this.sprite.getBounds()[3];
		int x;
		// Flagged rows pick one of the table's spawn points; the others pick any x in the table's
		// spawn range. Both are then converted with toScreenX.
		if (DriveTable.randomSlotFlags()[n])
		{
			x = DriveTable.toScreenX(driveTable, DriveTable.spawnPoints(driveTable)[ImageUtil.randomInt(0, DriveTable.spawnPoints(driveTable).length - 1)]);
		}
		else
		{
			x = DriveTable.toScreenX(driveTable, ImageUtil.randomInt(DriveTable.spawnRange(driveTable)[0], DriveTable.spawnRange(driveTable)[1]));
		}
		sprite.setPosition(x, y);
		// Only type 1 units start on a random action, drawn from randomInt(0, 3).
		if (DriveTable.types()[n] == 1)
		{
			sprite.setAction(ImageUtil.randomInt(0, 3));
		}
		this.type = DriveTable.types()[n];
		this.level = DriveTable.levels()[n];
		this.slots = DriveTable.slotsTable()[n];
		this.flagged = (DriveTable.flaggedTable()[n] == 1);
		this.value = DriveTable.values()[n];
		this.ready = true;
	}

	/**
	 * The stored byte is widened to short to satisfy ValueProvider.
	 */
	public short getValue()
	{
		return this.value;
	}
	
	private AnimationLoader sprite;

	private byte type;

	private byte level;

	private short[][] slots;

	private boolean flagged;

	private byte value;

	private boolean ready;

    static AnimationLoader getSprite(final DriveUnit driveUnit) {
        return driveUnit.sprite;
    }

    static byte getType(final DriveUnit driveUnit) {
        return driveUnit.type;
    }

    static boolean isReady(final DriveUnit driveUnit) {
        return driveUnit.ready;
    }

    /**
     * Sets ready to false and returns false whatever the second argument is.
     */
    static boolean clearReady(final DriveUnit driveUnit, final boolean ready) {
        driveUnit.ready = false;
        return false;
    }

    static short[][] getSlots(final DriveUnit driveUnit) {
        return driveUnit.slots;
    }

    static byte getLevel(final DriveUnit driveUnit) {
        return driveUnit.level;
    }

    static boolean isFlagged(final DriveUnit driveUnit) {
        return driveUnit.flagged;
    }

    static byte getRawValue(final DriveUnit driveUnit) {
        return driveUnit.value;
    }
}
