/*
 * Holds one level: a table of sprite images, three layers of sprite placements, and lists of
 * actors, effects and overlay actors that are sorted by y before drawing, with painting and
 * box-collision queries over them. load calls parseLevel to read the binary level file, then turns
 * each image name into a SpriteFrame and drops the names and box sets. Placement visibility comes
 * from flag and stage rules, computed lazily by updateVisibility into per-layer caches that
 * setFlags and parseLevel clear. paint draws the back layer, effects, then actors interleaved with
 * the middle placements by y; paintForeground and paintCovered read the front cache without
 * building it, so it must already exist.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Scene
{
	/**
	 * Points at the most recently constructed Scene; the constructor sets it and nothing here
	 * clears it.
	 */
	static Scene instance;
	
	/**
	 * Visible rectangle in world coordinates, set by setClip; the paint methods translate by its
	 * negated origin and skip anything whose bounds miss it.
	 */
	private short viewX, viewY, viewWidth, viewHeight;
	
	/**
	 * Indexed by image number from the level file; a slot stays null when its name is empty or
	 * does not end in .gf, .png or .av.
	 */
	public SpriteFrame[]	sprites;
	/**
	 * Sorted by posY ascending by paint and compactLists, with nulls at the tail; paint stops at
	 * the first null.
	 */
	public Actor[] actors;
	// sprite placements drawn between the actors: {sprite index, x, y}
	public short[][]	placements;
	
	/**
	 * Same {sprite index, x, y} triples as placements: the back layer is drawn by paint before
	 * effects and actors, the front layer by paintForeground and paintCovered.
	 */
	private short[][] backPlacements, frontPlacements;

	/**
	 * Drawn only by paintOverlay and paintHitBoxes, and never tested by the collision queries.
	 */
	private Actor[] overlayActors;
	/**
	 * Drawn after the back layer and before the actors; like overlay actors, not part of collision
	 * tests.
	 */
	private Actor[] effects;
	
	Actor[] pendingActors;
	
	/**
	 * basePath is prefixed to every image name; animationPath always ends with a slash once
	 * parseLevel has resolved it.
	 */
	private String basePath, animationPath;
	/**
	 * Live only between parseLevel and the end of load, which nulls both; spriteBoxes[i] supplies
	 * the boxes for sprites[i].
	 */
	private String[] imageNames;
	private short[][] spriteBoxes;

	/**
	 * Inputs to updateVisibility; flags is kept by reference, so edits to that array are seen only
	 * after a cache rebuild.
	 */
	private int stage;
	private int[] flags;

	/**
	 * Per layer, element 0 of each rule is a placement index into that layer; flag rules list
	 * signed flag ids after it, stage rules list stage numbers.
	 */
	private int[][]	placementFlagRules, backFlagRules, frontFlagRules;
	private short[][] placementStageRules, backStageRules, frontStageRules;
	/**
	 * Visibility caches parallel to each placement array; null means stale, and updateVisibility
	 * rebuilds only the null ones.
	 */
	private boolean[] placementVisible, backVisible, frontVisible;
	
	public static byte unitSize = 10;
	
	/**
	 * Parallel lookup tables: remapFrom[i] maps to remapTo[i], so the defaults swap 0 with 1 and 4
	 * with 5.
	 */
	private static int[] remapFrom = {0, 1, 4, 5}, remapTo = {1, 0, 5, 4};
	
	/**
	 * Linear scan returning the first match, e.g. remapId(4) gives 5 and remapId(2) gives 2
	 * unchanged; a null remapFrom returns every id unchanged.
	 */
	public static int remapId(int id)
	{
		for (int i = 0; (remapFrom != null) && (i < remapFrom.length); i++) {
			if (remapFrom[i] == id) {
				return remapTo[i];
			}
		}
		return id;
	}
	
	/**
	 * Both arrays are replaced together and must be parallel, since remapId reads remapTo at each
	 * index where remapFrom matches.
	 */
	public static void setRemap(int[] from, int[] to)
	{
		remapFrom = from;
		remapTo = to;
	}
	
	/**
	 * Registers itself as the shared instance; every list and layer starts null until load or the
	 * add methods fill it.
	 */
	public Scene()
	{
		instance = this;
	}
	
	/**
	 * Grows the array by exactly one slot and copies, so each call costs a full copy; order is not
	 * kept here because paint sorts effects by y before drawing. The same actor can be added
	 * twice.
	 */
	public final void addEffect(Actor actor)
	{
		if (this.effects == null) {
			this.effects = new Actor[1];
		} else {
			Actor[] grown = new Actor[this.effects.length + 1];
			
			System.arraycopy(this.effects, 0, grown, 0, this.effects.length);
			this.effects = grown;
		}
		this.effects[(this.effects.length - 1)] = actor;
	}
	
	/**
	 * Same one-slot growth as addEffect; the new actor sits at the end until the next sort in
	 * paint or compactLists.
	 */
	public final void addActor(Actor actor)
	{
		if (this.actors == null) {
			this.actors = new Actor[1];
		} else {
			Actor[] grown = new Actor[this.actors.length + 1];
			
			System.arraycopy(this.actors, 0, grown, 0, this.actors.length);
			this.actors = grown;
		}
		this.actors[(this.actors.length - 1)] = actor;
	}
	
	/**
	 * Boxes are flat x, y, width, height quadruples. Tests each visible placement's type-1 hit
	 * boxes at its position first, then every visible solid actor except the ignored one,
	 * returning on the first overlap. A null ignored actor skips nothing, since only non-null
	 * actors are compared.
	 */
	public final boolean collidesWithActor(short[] boxes, Actor ignored, int mode)
	{
		Actor[] ignoredActors = { ignored };
		if (boxes == null) {
			return false;
		}
		// isSpriteVisible rebuilds any stale cache, so flag changes apply to collisions even
		// before the next paint.
		for (int i = 0; (this.sprites != null) && (this.placements != null) && (i < this.placements.length); i++) {
			if ((this.placements[i] != null) && (isSpriteVisible(i)))
			{
				SpriteFrame sprite = this.sprites[this.placements[i][0]];
				if ((sprite != null) && (sprite.bounds != null))
				{
					short[] hitBoxes = this.sprites[this.placements[i][0]].getHitBoxes(this.placements[i][1], this.placements[i][2], 1);
					if (hitBoxes != null) {
						for (int j = 0; j < boxes.length; j += 4) {
							for (int k = 0; k < hitBoxes.length; k += 4) {
								if (ArrayUtil.intersects(boxes[j], boxes[(j + 1)], boxes[(j + 2)], boxes[(j + 3)], hitBoxes[k], hitBoxes[(k + 1)], hitBoxes[(k + 2)], hitBoxes[(k + 3)])) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		for (int i = 0; (this.actors != null) && (i < this.actors.length); i++) {
			if ((this.actors[i] != null) && (this.actors[i].visible) && (this.actors[i].solid))
			{
				boolean checked = true;
				for (int n = 0; n < ignoredActors.length; n++) {
					if (ignoredActors[n] == this.actors[i]) {
						checked = false;
						break;
					}
				}
				// Actors without bounds are skipped; getBoxByType(1) selects the same box type the
				// placements are tested with.
				if ((checked) && (this.actors[i].getBounds() != null))
				{
					short[] actorBoxes = this.actors[i].getBoxByType(1);
					if ((actorBoxes != null) && (ArrayUtil.intersects(boxes, actorBoxes))) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Same placement test as collidesWithActor with actors left out, so a box overlapping only an
	 * actor returns false.
	 */
	public final boolean collidesWithSprite(short[] boxes, int mode)
	{
		if (boxes == null) {
			return false;
		}
		for (int i = 0; (this.sprites != null) && (this.placements != null) && (i < this.placements.length); i++) {
			if ((this.placements[i] != null) && (isSpriteVisible(i))) {
				SpriteFrame sprite = this.sprites[this.placements[i][0]];
				if ((sprite != null) && (sprite.bounds != null)) {
					short[] hitBoxes = this.sprites[this.placements[i][0]].getHitBoxes(this.placements[i][1], this.placements[i][2], 1);
					if (hitBoxes != null) {
						for (int j = 0; j < boxes.length; j += 4) {
							for (int k = 0; k < hitBoxes.length; k += 4) {
								if (ArrayUtil.intersects(boxes[j], boxes[(j + 1)], boxes[(j + 2)], boxes[(j + 3)], hitBoxes[k], hitBoxes[(k + 1)], hitBoxes[(k + 2)], hitBoxes[(k + 3)])) {
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	// sorts each list and trims trailing null slots
	public final void compactLists()
	{
		// Because sortByY counts null as 32767, ascending order moves empty slots to the tail, and
		// the backward scan keeps everything up to the last non-null entry. Example: [a at y 5,
		// null, b at y 2] sorts to [b, a, null] and is trimmed to [b, a]. A list of only nulls
		// becomes null; a zero-length array is left as it is.
		if (this.effects != null) {
			sortByY(this.effects, 0);
			for (int i = this.effects.length - 1; i >= 0; i--) {
				if (this.effects[i] != null) {
					Actor[] trimmed = new Actor[i + 1];
					
					System.arraycopy(this.effects, 0, trimmed, 0, trimmed.length);
					this.effects = trimmed;
					break;
				}
				if (i == 0) {
					this.effects = null;
				}
			}
		}
		if (this.actors != null) {
			sortByY(this.actors, 0);
			for (int i = this.actors.length - 1; i >= 0; i--) {
				if (this.actors[i] != null) {
					Actor[] trimmed = new Actor[i + 1];
					
					System.arraycopy(this.actors, 0, trimmed, 0, trimmed.length);
					this.actors = trimmed;
					break;
				}
				if (i == 0) {
					this.actors = null;
				}
			}
		}
		if (this.overlayActors != null) {
			sortByY(this.overlayActors, 0);
			for (int i = this.overlayActors.length - 1; i >= 0; i--) {
				if (this.overlayActors[i] != null) {
					Actor[] trimmed = new Actor[i + 1];
					
					System.arraycopy(this.overlayActors, 0, trimmed, 0, trimmed.length);
					this.overlayActors = trimmed;
					break;
				}
				if (i == 0) {
					this.overlayActors = null;
				}
			}
		}
	}
	
	/**
	 * Collects every type-1 hit box of a visible placement that meets any input box, four shorts
	 * per hit, in input-box order. A placement box meeting two input boxes is added twice, e.g.
	 * two overlapping inputs over one box give an 8-element result. Returns null when nothing
	 * meets or boxes is null.
	 */
	public final short[] findHits(short[] boxes, int mode)
	{
		short[] hits = null;
		for (int i = 0; (boxes != null) && (i < boxes.length); i += 4) {
			for (int j = 0; (this.placements != null) && (j < this.placements.length); j++) {
				if ((this.placements[j] != null) && (isSpriteVisible(j))) {
					SpriteFrame sprite = this.sprites[this.placements[j][0]];
					if ((sprite != null) && (sprite.bounds != null)) {
						short[] hitBoxes = this.sprites[this.placements[j][0]].getHitBoxes(this.placements[j][1], this.placements[j][2], 1);
						if (hitBoxes != null) {
							for (int k = 0; k < hitBoxes.length; k += 4) {
								if (ArrayUtil.intersects(boxes[i], boxes[(i + 1)], boxes[(i + 2)], boxes[(i + 3)], hitBoxes[k], hitBoxes[(k + 1)], hitBoxes[(k + 2)], hitBoxes[(k + 3)])) {
									if (hits == null) {
										hits = new short[4];
									}
									else {
										short[] grown = new short[hits.length + 4];
										
										System.arraycopy(hits, 0, grown, 0, hits.length);
										hits = grown;
									}
									hits[(hits.length - 4)] = hitBoxes[k];
									hits[(hits.length - 3)] = hitBoxes[(k + 1)];
									hits[(hits.length - 2)] = hitBoxes[(k + 2)];
									hits[(hits.length - 1)] = hitBoxes[(k + 3)];
								}
							}
						}
					}
				}
			}
		}
		return hits;
	}
	
	/**
	 * Does nothing if parseLevel fails, leaving sprites from an earlier load in place while
	 * placements are already cleared. Otherwise sprites is rebuilt with one slot per image name.
	 */
	public final void load(String levelPath, String imagePath, String animationDir)
	{
		if (parseLevel(levelPath, imagePath, animationDir))
		{
			int loadMode = 0;
			int paletteIndex = -1;
			int[] targetColors = null;
			int[] sourceColors = null;
			String[] replacementNames = null;
			String[] sourceNames = null;
			if ((this.imageNames != null) && (this.imageNames.length > 0))
			{
				this.sprites = new SpriteFrame[this.imageNames.length];
				for (int i = 0; (this.imageNames != null) && (i < this.imageNames.length); i++) {
					if ((this.imageNames[i] != null) && (!this.imageNames[i].equals("")))
					{
						String fileName = this.imageNames[i];
						// The extension test is case-insensitive, so IMG.PNG loads as an image.
						if ((this.imageNames[i].toLowerCase().endsWith(".gf")) || (this.imageNames[i].toLowerCase().endsWith(".png")))
						{
							Image image = null;
							// A non-null sourceNames list maps names by matching; otherwise
							// replacementNames is read by position.
							if (sourceNames != null) {
								for (int j = 0; (sourceNames != null) && (j < sourceNames.length); j++) {
									if (sourceNames[j].equals(this.imageNames[i])) {
										fileName = replacementNames[j];
										break;
									}
								}
							} else if ((replacementNames != null) && (i < replacementNames.length) && (replacementNames[i] != null)) {
								fileName = replacementNames[i];
							}
							// With no target colours and no palette index the image is loaded
							// directly by its listed name; otherwise the raw bytes of the possibly
							// replaced name are colour-remapped, paletted and then decoded.
							if ((targetColors == null) && (paletteIndex < 0))
							{
								image = ResourceLoader.loadImage(this.basePath + this.imageNames[i], loadMode);
							}
							else
							{
								byte[] data = ResourceLoader.loadBytes(this.basePath + fileName, loadMode);
								if (data != null)
								{
									if (targetColors != null) {
										data = ByteUtil.remapColors(data, sourceColors, targetColors);
									}
									if (paletteIndex >= 0) {
										data = ByteUtil.applyPalette(data, paletteIndex);
									}
									image = ArrayUtil.createImage(data);
								}
							}
							// The level file must provide at least as many box sets as image
							// names, since spriteBoxes[i] is read for each loaded sprite.
							this.sprites[i] = new SpriteFrame(image, this.spriteBoxes[i]);
						}
						else if (this.imageNames[i].toLowerCase().endsWith(".av"))
						{
							// Animations get the same name, colour and load-mode arguments, plus
							// animationPath.
							AnimationLoader animation = new AnimationLoader();
							
							animation.load(this.basePath + this.imageNames[i], this.animationPath, sourceNames, replacementNames, sourceColors, targetColors, loadMode);
							this.sprites[i] = new SpriteFrame(animation, this.spriteBoxes[i]);
						}
					}
				}
			}
			this.imageNames = null;
			this.spriteBoxes = null;
		}
	}
	
	/**
	 * Resolves animationPath, clears the previous layout, then reads the level bytes block by
	 * block; returns true only when every block is read.
	 */
	private boolean parseLevel(String levelPath, String basePath, String animationDir)
	{
		this.basePath = basePath;
		// With no directory given, an existing animationPath is kept; only when none exists is it
		// derived from basePath up to its last slash, e.g. /lvl/a/img gives /lvl/a/.
		if (animationDir == null)
		{
			if (this.animationPath == null)
			{
				int i = this.basePath.lastIndexOf('/');
				this.animationPath = this.basePath.substring(0, i + 1);
			}
		}
		else if (animationDir.startsWith("/")) {
			this.animationPath = animationDir;
		} else {
			// A relative directory is joined to basePath's directory: /lvl/a/img with anim gives
			// /lvl/a/anim, and the slash is added below.
			int i = this.basePath.lastIndexOf('/');
			this.animationPath = (this.basePath.substring(0, i + 1) + animationDir);
		}
		if (!this.animationPath.endsWith("/")) {
			this.animationPath = (this.animationPath + "/");
		}
		// Layout, rules and visibility caches are cleared so that a failed parse cannot leave
		// the previous level's layout half in place.
		this.imageNames = null;
		this.spriteBoxes = null;
		this.placements = null;
		this.backPlacements = null;
		this.frontPlacements = null;
		this.placementVisible = null;
		this.backVisible = null;
		this.frontVisible = null;
		this.placementFlagRules = null;
		this.backFlagRules = null;
		this.frontFlagRules = null;
		this.placementStageRules = null;
		this.backStageRules = null;
		this.frontStageRules = null;
		byte[] data;
		// AppFlags.cacheMap chooses between the resource cache, under the configured group, and a
		// direct resource read.
		if (AppFlags.cacheMap) {
			data = ResourceLoader.loadBytes(levelPath, AppFlags.cacheMapGroup);
		} else {
			data = ArrayUtil.readResource(levelPath);
		}
		if (data == null) {
			return false;
		}
		ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
		DataInputStream input = new DataInputStream(byteStream);
		// Counts are signed shorts; a negative image or box-set count throws and is caught below,
		// returning false. A truncated file likewise fails with the blocks read so far left set.
		try
		{
			int i = input.readShort();
			this.imageNames = new String[i];
			for (int j = 0; j < i; j++) {
				this.imageNames[j] = input.readUTF();
			}
			i = input.readShort();
			this.spriteBoxes = new short[i][];
			for (int j = 0; j < i; j++)
			{
				// The per-set count is a signed byte, so zero or a byte read as negative (128 or
				// more in the file) leaves the set null and reads nothing.
				int k = input.readByte();
				if (k > 0)
				{
					this.spriteBoxes[j] = new short[k];
					for (int m = 0; m < k; m++) {
						this.spriteBoxes[j][m] = input.readShort();
					}
				}
			}
			// Each placement block is a count, then that many {sprite index, x, y} triples; a
			// count of zero or less leaves the layer null.
			if ((i = input.readShort()) > 0)
			{
				this.placements = new short[i][];
				for (int j = 0; j < i; j++)
				{
					this.placements[j] = new short[3];
					for (int k = 0; k < 3; k++) {
						this.placements[j][k] = input.readShort();
					}
				}
			}
			if ((i = input.readShort()) > 0)
			{
				this.backPlacements = new short[i][];
				for (int j = 0; j < i; j++)
				{
					this.backPlacements[j] = new short[3];
					for (int k = 0; k < 3; k++) {
						this.backPlacements[j][k] = input.readShort();
					}
				}
			}
			if ((i = input.readShort()) > 0)
			{
				this.frontPlacements = new short[i][];
				for (int j = 0; j < i; j++)
				{
					this.frontPlacements[j] = new short[3];
					for (int k = 0; k < 3; k++) {
						this.frontPlacements[j][k] = input.readShort();
					}
				}
			}
			if ((i = input.readShort()) > 0)
			{
				// Each rule is a counted list of ints. Element 0 is the placement index, and the
				// rest are flag ids. A rule with a zero count stays null and hides nothing.
				this.placementFlagRules = new int[i][];
				for (int j = 0; j < i; j++)
				{
					int k = input.readShort();
					for (int m = 0; m < k; m++) {
						this.placementFlagRules[j] = ArrayUtil.append(this.placementFlagRules[j], input.readInt());
					}
				}
			}
			if ((i = input.readShort()) > 0)
			{
				this.backFlagRules = new int[i][];
				for (int j = 0; j < i; j++)
				{
					int k = input.readShort();
					for (int m = 0; m < k; m++) {
						this.backFlagRules[j] = ArrayUtil.append(this.backFlagRules[j], input.readInt());
					}
				}
			}
			if ((i = input.readShort()) > 0)
			{
				this.frontFlagRules = new int[i][];
				for (int j = 0; j < i; j++)
				{
					int k = input.readShort();
					for (int m = 0; m < k; m++) {
						this.frontFlagRules[j] = ArrayUtil.append(this.frontFlagRules[j], input.readInt());
					}
				}
			}
			// Stage rules use the same counted layout with shorts: element 0 is the placement
			// index and the rest are stage numbers.
			if ((i = input.readShort()) > 0)
			{
				this.placementStageRules = new short[i][];
				for (int j = 0; j < i; j++)
				{
					int k = input.readShort();
					for (int m = 0; m < k; m++) {
						this.placementStageRules[j] = ArrayUtil.append(this.placementStageRules[j], input.readShort());
					}
				}
			}
			if ((i = input.readShort()) > 0)
			{
				this.backStageRules = new short[i][];
				for (int j = 0; j < i; j++)
				{
					int k = input.readShort();
					for (int m = 0; m < k; m++) {
						this.backStageRules[j] = ArrayUtil.append(this.backStageRules[j], input.readShort());
					}
				}
			}
			if ((i = input.readShort()) > 0)
			{
				this.frontStageRules = new short[i][];
				for (int j = 0; j < i; j++)
				{
					int k = input.readShort();
					for (int m = 0; m < k; m++) {
						this.frontStageRules[j] = ArrayUtil.append(this.frontStageRules[j], input.readShort());
					}
				}
			}
			return true;
		}
		catch (Exception exception) {
			// Any read failure, including running out of data, is printed and reported as false.
			exception.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Rebuilds stale caches first, then answers from the middle-layer cache; with no placements
	 * the cache stays null and everything counts as visible.
	 */
	private boolean isSpriteVisible(int index)
	{
		updateVisibility();
		return this.placementVisible != null ? this.placementVisible[index] : true;
	}
	
	/**
	 * removeActor also sorts and trims every list, and the actor then sits at the tail of effects
	 * until the next sort.
	 */
	public final void moveToEffects(Actor actor)
	{
		removeActor(actor);
		addEffect(actor);
	}
	
	/**
	 * Sorts actors and effects by y each frame, which also moves null slots to the tail so the
	 * actor loops can stop at the first null.
	 */
	public final void paint(Graphics g, int offsetX, int offsetY)
	{
		updateVisibility();
		sortByY(this.actors, 0);
		sortByY(this.effects, 0);
		// The matching translate at the end restores the caller's origin.
		g.translate(-this.viewX, -this.viewY);
		int k;
		for (k = 0; (this.backPlacements != null) && (k < this.backPlacements.length); k++) {
			// backVisible is non-null here whenever backPlacements is, because updateVisibility
			// ran above.
			if ((this.backVisible[k]) && (this.sprites[this.backPlacements[k][0]] != null)) {
				SpriteFrame sprite = this.sprites[this.backPlacements[k][0]];
				short[] bounds = sprite.bounds;
				if ((bounds != null) && (ArrayUtil.intersects(this.viewX, this.viewY, this.viewWidth, this.viewHeight, this.backPlacements[k][1] + bounds[0], this.backPlacements[k][2] + bounds[1], bounds[2], bounds[3]))) {
					this.sprites[this.backPlacements[k][0]].draw(g, this.backPlacements[k][1], this.backPlacements[k][2]);
				}
			}
		}
		for (k = 0; (this.effects != null) && (k < this.effects.length); k++) {
			if ((this.effects[k] != null) && (this.effects[k].visible)) {
				short[] bounds = this.effects[k].getBounds();
				if ((bounds != null) && (ArrayUtil.intersects(this.viewX, this.viewY, this.viewWidth, this.viewHeight, this.effects[k].posX + bounds[0], this.effects[k].posY + bounds[1], bounds[2], bounds[3]))) {
					this.effects[k].draw(g);
				}
			}
		}
		// index of the first actor not drawn yet
		int m = 0;
		// Without middle placements every visible actor is drawn in y order, culled against the
		// view.
		if (this.placements == null) {
			for (k = 0; (this.actors != null) && (k < this.actors.length) && (this.actors[k] != null); k++) {
				if (this.actors[k].visible) {
					short[] bounds = this.actors[k].getBounds();
					if ((bounds != null) && (ArrayUtil.intersects(this.viewX, this.viewY, this.viewWidth, this.viewHeight, this.actors[k].posX + bounds[0], this.actors[k].posY + bounds[1], bounds[2], bounds[3])))
					{
						this.actors[k].draw(g);
						m = this.actors.length;
					}
				}
			}
		}
		else
		{
			// Actors at or above the first placement's y are drawn before it; interleaving by y
			// relies on placements being stored in ascending y order.
			short firstY = this.placements[0][2];
			for (k = 0; (this.actors != null) && (k < this.actors.length) && (this.actors[k] != null); k++) {
				if (this.actors[k].visible) {
					short[] bounds = this.actors[k].getBounds();
					if (bounds != null) {
						// Actors are y-sorted, so the first one below firstY ends this pass.
						if (this.actors[k].posY > firstY) {
							break;
						}
						if (ArrayUtil.intersects(this.viewX, this.viewY, this.viewWidth, this.viewHeight, this.actors[k].posX + bounds[0], this.actors[k].posY + bounds[1], bounds[2], bounds[3])) {
							this.actors[k].draw(g);
						}
						// m moves past each actor handled here, even a culled one, and past
						// invisible ones, so later passes never draw it twice.
						m = k + 1;
					}
				} else {
					m = k + 1;
				}
			}
		}
		// Example: placements at y 10 and 50 with actors at y 5, 30 and 70 draw actor 5, placement
		// 0, actor 30, placement 1, then actor 70 in the last pass.
		for (k = 0; (this.placements != null) && (k < this.placements.length); k++)
		{
			// actors lying between the previous placement and this one
			if ((k > 0) && (k < this.placements.length)) {
				for (int n = m; (this.actors != null) && (n < this.actors.length) && (this.actors[n] != null); n++) {
					if (this.actors[n].visible) {
						short[] bounds = this.actors[n].getBounds();
						// Actors at or above the previous placement's y were handled by an earlier
						// pass and are passed over.
						if ((bounds != null) && (this.actors[n].posY > this.placements[(k - 1)][2])) {
							if (this.actors[n].posY > this.placements[k][2]) {
								break;
							}
							if (ArrayUtil.intersects(this.viewX, this.viewY, this.viewWidth, this.viewHeight, this.actors[n].posX + bounds[0], this.actors[n].posY + bounds[1], bounds[2], bounds[3])) {
								this.actors[n].draw(g);
							}
							m = n + 1;
						}
					} else {
						m = n + 1;
					}
				}
			}
			// Hidden placements are skipped, and so are slots whose image name was empty or had an
			// unknown extension.
			if ((isSpriteVisible(k)) && (this.sprites[this.placements[k][0]] != null)) {
				SpriteFrame sprite = this.sprites[this.placements[k][0]];
				short[] bounds = sprite.bounds;
				if ((bounds != null) && (ArrayUtil.intersects(this.viewX, this.viewY, this.viewWidth, this.viewHeight, this.placements[k][1] + bounds[0], this.placements[k][2] + bounds[1], bounds[2], bounds[3]))) {
					this.sprites[this.placements[k][0]].draw(g, this.placements[k][1], this.placements[k][2]);
				}
			}
		}
		if (this.placements != null)
		{
			// Remaining actors below the last placement are drawn last, so they appear in front of
			// every middle-layer sprite.
			short lastY = this.placements[(this.placements.length - 1)][2];
			for (k = m; (this.actors != null) && (k < this.actors.length) && (this.actors[k] != null); k++) {
				if (this.actors[k].visible) {
					short[] bounds = this.actors[k].getBounds();
					if ((bounds != null) && (this.actors[k].posY > lastY) && (ArrayUtil.intersects(this.viewX, this.viewY, this.viewWidth, this.viewHeight, this.actors[k].posX + bounds[0], this.actors[k].posY + bounds[1], bounds[2], bounds[3]))) {
						this.actors[k].draw(g);
					}
				}
			}
		}
		g.translate(this.viewX, this.viewY);
	}
	
	/**
	 * Draws hit boxes of on-screen visible placements and of every visible actor and overlay
	 * actor, with no view culling for actors. Unlike the paint methods it does not translate by
	 * the view origin, so the caller sets up the coordinate space.
	 */
	public final void paintHitBoxes(Graphics g)
	{
		for (int i = 0; (this.placements != null) && (i < this.placements.length); i++) {
			if ((this.placements[i] != null) && (isSpriteVisible(i)) && (this.sprites[this.placements[i][0]] != null))
			{
				SpriteFrame sprite = this.sprites[this.placements[i][0]];
				short[] bounds = sprite.bounds;
				if ((bounds != null) && (ArrayUtil.intersects(this.viewX, this.viewY, this.viewWidth, this.viewHeight, this.placements[i][1] + bounds[0], this.placements[i][2] + bounds[1], bounds[2], bounds[3])))
				{
					this.sprites[this.placements[i][0]].drawHitBoxes(g, this.placements[i][1], this.placements[i][2]);
				}
			}
		}
		for (int i = 0; (this.actors != null) && (i < this.actors.length); i++) {
			if ((this.actors[i] != null) && (this.actors[i].visible)) {
				this.actors[i].drawHitBoxes(g);
			}
		}
		for (int i = 0; (this.overlayActors != null) && (i < this.overlayActors.length); i++) {
			if ((this.overlayActors[i] != null) && (this.overlayActors[i].visible)) {
				this.overlayActors[i].drawHitBoxes(g);
			}
		}
	}
	
	/**
	 * Sorts overlay actors by y and draws the visible, on-screen ones in that order; the loop
	 * stops at the first null, which sorting has moved to the tail.
	 */
	public final void paintOverlay(Graphics g, int offsetX, int offsetY)
	{
		sortByY(this.overlayActors, 0);
		g.translate(-this.viewX, -this.viewY);
		for (int i = 0; (this.overlayActors != null) && (i < this.overlayActors.length) && (this.overlayActors[i] != null); i++) {
			if (this.overlayActors[i].visible) {
				short[] bounds = this.overlayActors[i].getBounds();
				if ((bounds != null) && (ArrayUtil.intersects(this.viewX, this.viewY, this.viewWidth, this.viewHeight, this.overlayActors[i].posX + bounds[0], this.overlayActors[i].posY + bounds[1], bounds[2], bounds[3]))) {
					this.overlayActors[i].draw(g);
				}
			}
		}
		g.translate(this.viewX, this.viewY);
	}
	
	/**
	 * Reads frontVisible without calling updateVisibility, so a paint or collision query must have
	 * rebuilt the caches since the last setFlags or load.
	 */
	public final void paintForeground(Graphics g, int offsetX, int offsetY)
	{
		g.translate(-this.viewX, -this.viewY);
		for (int i = 0; (this.frontPlacements != null) && (i < this.frontPlacements.length); i++) {
			if ((this.frontVisible[i]) && (this.sprites[this.frontPlacements[i][0]] != null)) {
				SpriteFrame sprite = this.sprites[this.frontPlacements[i][0]];
				short[] bounds = sprite.bounds;
				if ((bounds != null) && (ArrayUtil.intersects(this.viewX, this.viewY, this.viewWidth, this.viewHeight, this.frontPlacements[i][1] + bounds[0], this.frontPlacements[i][2] + bounds[1], bounds[2], bounds[3]))) {
					this.sprites[this.frontPlacements[i][0]].draw(g, this.frontPlacements[i][1], this.frontPlacements[i][2]);
				}
			}
		}
		g.translate(this.viewX, this.viewY);
	}
	
	/**
	 * Draws the characters again see-through, clipped to each visible front placement, so one
	 * behind the front layer still shows.
	 */
	public final void paintCovered(Graphics g)
	{
		g.translate(-this.viewX, -this.viewY);
		// The clip is read after translating, so it is restored in the same translated space after
		// each placement; clipRect only narrows, hence the reset before the next placement.
		int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();
		for (int i = 0; (this.frontPlacements != null) && (i < this.frontPlacements.length); i++) {
			SpriteFrame sprite = this.sprites[this.frontPlacements[i][0]];
			if ((this.frontVisible[i]) && (sprite != null) && (sprite.bounds != null)) {
				g.clipRect(this.frontPlacements[i][1] + sprite.bounds[0], this.frontPlacements[i][2] + sprite.bounds[1], sprite.bounds[2], sprite.bounds[3]);
				for (int k = 0; (this.actors != null) && (k < this.actors.length); k++) {
					// Only actors of type 1 are redrawn, through paintOverlay rather than draw.
					if ((this.actors[k] != null) && (this.actors[k].visible) && (this.actors[k].actorType == 1)) {
						this.actors[k].paintOverlay(g);
					}
				}
				g.setClip(clipX, clipY, clipWidth, clipHeight);
			}
		}
		g.translate(this.viewX, this.viewY);
	}
	
	/**
	 * Sprites are shared by every placement that names them, so each is advanced once per call and
	 * all copies stay in step.
	 */
	public final void tickAnimations()
	{
		for (int i = 0; (this.sprites != null) && (i < this.sprites.length); i++) {
			if (this.sprites[i] != null) {
				SpriteFrame sprite = this.sprites[i];
				if ((sprite.kind == 1) && (sprite.sprite != null)) {
					sprite.sprite.advance(true);
				}
			}
		}
	}
	
	/**
	 * Nulls the matching slot, then compactLists sorts and trims all three lists, not only
	 * effects; it runs even when the actor was not found.
	 */
	public final void removeEffect(Actor actor)
	{
		if ((actor != null) && (this.effects != null))
		{
			int i = -1;
			for (int j = 0; (this.effects != null) && (j < this.effects.length); j++) {
				if (this.effects[j] == actor) {
					i = j;
					
					break;
				}
			}
			if (i >= 0) {
				this.effects[i] = null;
				
			}
			compactLists();
		}
	}
	
	/**
	 * Same as removeEffect for actors; only the first matching slot is cleared, so an actor added
	 * twice remains once.
	 */
	public final void removeActor(Actor actor)
	{
		if ((actor != null) && (this.actors != null))
		{
			int i = -1;
			for (int j = 0; (this.actors != null) && (j < this.actors.length); j++) {
				if (this.actors[j] == actor) {
					i = j;
					
					break;
				}
			}
			if (i >= 0) {
				this.actors[i] = null;
				
			}
			compactLists();
		}
	}
	
	/**
	 * Only stores the stage: the visibility caches are not cleared, so a new stage takes effect
	 * when they are next rebuilt, such as after setFlags.
	 */
	public final void setStage(int stage)
	{
		this.stage = stage;
	}
	
	/**
	 * Clearing the caches makes the next updateVisibility recompute every layer against the new
	 * flags.
	 */
	public final void setFlags(int[] flags)
	{
		this.flags = flags;
		this.placementVisible = null;
		this.backVisible = null;
		this.frontVisible = null;
	}
	
	public final void setPendingActors(Actor[] pendingActors)
	{
		this.pendingActors = pendingActors;
	}
	
	/**
	 * Values are narrowed to short, so anything outside -32768 to 32767 wraps, e.g. 40000 becomes
	 * -25536.
	 */
	public final void setClip(int x, int y, int width, int height)
	{
		this.viewX = ((short)x);
		this.viewY = ((short)y);
		this.viewWidth = ((short)width);
		this.viewHeight = ((short)height);
	}
	
	/**
	 * Ascending by y, the order paint expects.
	 */
	public final void sortActors(Actor[] list)
	{
		sortByY(list, 0);
	}
	
	// shell sort on y; order 0 is ascending, otherwise descending; null entries count as 32767
	public static void sortByY(Actor[] list, int order)
	{
		// The gap starts at half the length and halves, e.g. 10 entries use gaps 5, 2, 1; the
		// final gap of 1 is a plain insertion sort, so the result is fully ordered. Nulls sort to
		// the tail ascending and to the front descending, and actors tied on y may change places.
		if (list == null) {
			return;
		}
		int i = list.length;
		for (int j = i / 2; j != 0; j /= 2) {
			for (int k = j; k < i; k++) {
				int movingY = 32767;
				
				Actor moving = null;
				if (list[k] == null) {
					movingY = 32767;
				} else {
					moving = list[k];
					movingY = moving.posY;
				}
				int m = k - j;
				int prevY = 32767;
				if (list[m] == null) {
					prevY = 32767;
				} else {
					prevY = list[m].posY;
				}
				if (order == 0) {
					// The bounds checks on m stop the shift at the start of the list; the saved
					// entry, null or not, is then written into the gap left behind.
					while ((movingY < prevY) && (m >= 0) && (m < i)) {
						list[(m + j)] = list[m];
						m -= j;
						if ((m < 0) || (m >= i)) {
							break;
						}
						if (list[m] == null) {
							prevY = 32767;
						} else {
							prevY = list[m].posY;
						}
					}
				} else {
					while ((movingY > prevY) && (m >= 0) && (m < i)) {
						list[(m + j)] = list[m];
						m -= j;
						if ((m < 0) || (m >= i)) {
							break;
						}
						if (list[m] == null) {
							prevY = 32767;
						} else {
							prevY = list[m].posY;
						}
					}
				}
				list[(m + j)] = moving;
			}
		}
	}
	
	// a positive flag id requires the flag to be set, a negative one requires it to be unset;
	// a stage rule hides the placement unless it lists the current stage
	private void updateVisibility()
	{
		// Each cache is rebuilt only when null and its layer exists: all start visible, then flag
		// rules hide, then stage rules hide. Example: flag rule {3, 7, -2} hides placement 3
		// unless flag 7 is set and flag 2 is not; stage rule {3, 1, 4} hides it unless the stage
		// is 1 or 4. A flag id of 0 is ignored, and a stage rule holding only an index always
		// hides.
		if ((this.placementVisible == null) && (this.placements != null))
		{
			this.placementVisible = new boolean[this.placements.length];
			int i;
			for (i = 0; i < this.placementVisible.length; i++) {
				this.placementVisible[i] = true;
			}
			for (i = 0; (this.placementFlagRules != null) && (i < this.placementFlagRules.length); i++) {
				for (int k = 1; (this.placementFlagRules[i] != null) && (k < this.placementFlagRules[i].length); k++) {
					if (((this.placementFlagRules[i][k] > 0) && (!ArrayUtil.contains(this.flags, this.placementFlagRules[i][k])))
						|| ((this.placementFlagRules[i][k] < 0) && (ArrayUtil.contains(this.flags, -this.placementFlagRules[i][k]))))
					{
						this.placementVisible[this.placementFlagRules[i][0]] = false;
						break;
					}
				}
			}
			for (i = 0; (this.placementStageRules != null) && (i < this.placementStageRules.length); i++)
			{
				boolean listed = false;
				for (int m = 1; (this.placementStageRules[i] != null) && (m < this.placementStageRules[i].length); m++) {
					if (this.placementStageRules[i][m] == this.stage) {
						listed = true;
						break;
					}
				}
				if ((!listed) && (this.placementStageRules[i] != null)) {
					this.placementVisible[this.placementStageRules[i][0]] = false;
				}
			}
		}
		// Back and front caches follow the same steps against their own rules.
		if ((this.backVisible == null) && (this.backPlacements != null))
		{
			this.backVisible = new boolean[this.backPlacements.length];
			int i;
			for (i = 0; i < this.backVisible.length; i++) {
				this.backVisible[i] = true;
			}
			for (i = 0; (this.backFlagRules != null) && (i < this.backFlagRules.length); i++) {
				for (int k = 1; (this.backFlagRules[i] != null) && (k < this.backFlagRules[i].length); k++) {
					if (((this.backFlagRules[i][k] > 0) && (!ArrayUtil.contains(this.flags, this.backFlagRules[i][k])))
						|| ((this.backFlagRules[i][k] < 0) && (ArrayUtil.contains(this.flags, -this.backFlagRules[i][k]))))
					{
						this.backVisible[this.backFlagRules[i][0]] = false;
						break;
					}
				}
			}
			for (i = 0; (this.backStageRules != null) && (i < this.backStageRules.length); i++)
			{
				boolean listed = false;
				for (int m = 1; (this.backStageRules[i] != null) && (m < this.backStageRules[i].length); m++) {
					if (this.backStageRules[i][m] == this.stage) {
						listed = true;
						break;
					}
				}
				if ((!listed) && (this.backStageRules[i] != null)) {
					this.backVisible[this.backStageRules[i][0]] = false;
				}
			}
		}
		if ((this.frontVisible == null) && (this.frontPlacements != null))
		{
			this.frontVisible = new boolean[this.frontPlacements.length];
			int i;
			for (i = 0; i < this.frontVisible.length; i++) {
				this.frontVisible[i] = true;
			}
			for (i = 0; (this.frontFlagRules != null) && (i < this.frontFlagRules.length); i++) {
				for (int k = 1; (this.frontFlagRules[i] != null) && (k < this.frontFlagRules[i].length); k++) {
					if (((this.frontFlagRules[i][k] > 0) && (!ArrayUtil.contains(this.flags, this.frontFlagRules[i][k])))
						|| ((this.frontFlagRules[i][k] < 0) && (ArrayUtil.contains(this.flags, -this.frontFlagRules[i][k]))))
					{
						this.frontVisible[this.frontFlagRules[i][0]] = false;
						break;
					}
				}
			}
			for (i = 0; (this.frontStageRules != null) && (i < this.frontStageRules.length); i++)
			{
				boolean listed = false;
				for (int m = 1; (this.frontStageRules[i] != null) && (m < this.frontStageRules[i].length); m++) {
					if (this.frontStageRules[i][m] == this.stage) {
						listed = true;
						break;
					}
				}
				if ((!listed) && (this.frontStageRules[i] != null)) {
					this.frontVisible[this.frontStageRules[i][0]] = false;
				}
			}
		}
	}
}
