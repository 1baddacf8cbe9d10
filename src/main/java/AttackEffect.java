/*
 * Attack effects built from one row of SoundConfig's parallel tables, chosen by effect id. spawn
 * creates one Bullet, seven spread Bullets, or one EnemyController. It drops any that hit at once
 * and registers the rest both in the static active list and in the Scene, as an actor or an effect
 * by kind. updateAll steps each active effect and, when its own hitTest passes, plays its hit
 * sound and removes it from both places. checkHits deals damage to characters, HitHandler units
 * and Npcs that overlap the effect.
 */
import java.util.Vector;

public abstract class AttackEffect  extends  Actor{
    // 子弹种类
    public byte type;
    // 伤害大小
    public int power;
    // 击中半径
    public short hitSize;
    // 名字
    public String name;
    // 属性标记
    public byte[] attributes;
    // 击中音效
    private AudioPlayer hitSound;
    // 描述
    public String description;
    // 技能图标
    public String iconName;
    // 命中时传给目标的参数
    public byte duration;
    // 释放者阵营
    public byte ownerType;

    // 等级
    public byte level;
    // 效果类型：1为Bullet，2为EnemyController
    private byte kind;

    // 活动中的攻击效果
    private static Vector active = new Vector();

    // 采用表格 当传进来一个id时 加载子弹数据
    public AttackEffect(int id, int incr, byte owner, int level) {

        // Type 8 marks these in the scene; checkHits only reacts to actor types 1, 12 and 13.
        this.actorType = 8;
        short soundIndex = SoundConfig.indexOf(SoundConfig.ids, id);

        this.kind = SoundConfig.kinds[soundIndex];
        this.type = SoundConfig.types[soundIndex];

        // Power is the table value plus incr, cast through short; for example, 20 plus 5 gives 25,
        // and sums past 32767 wrap negative.
        this.power = (short) (SoundConfig.powers[soundIndex]+incr);
        this.hitSize = SoundConfig.hitSizes[soundIndex];
        this.name = SoundConfig.names[soundIndex];
        this.attributes = SoundConfig.attributes[soundIndex];
        short sfxId = (short) SoundConfig.sfxIds[soundIndex];
        this.hitSound = GameCanvas.getSfxPlayer(sfxId);
        this.description = SoundConfig.descriptions[soundIndex];
        this.iconName = SoundConfig.iconNames[soundIndex];
        this.duration = SoundConfig.durations[soundIndex];

        this.ownerType = owner;
        this.level = (byte) level;
    }

    public abstract void update();

    //////////// 子类必须实现
    public abstract short[] getBoxByType(int type);

    public abstract boolean hitTest(short[] box);

    public abstract short[] getCenter();
    ///////////

    public final void checkHits() {
        // A hitSize of 0 or less skips both damage and vibration.
        if (this.hitSize > 0) {
            Actor[] actors = Scene.instance.actors;
            short[] center = this.getCenter();

            // Square of side hitSize centred on getCenter; centre (100, 60) with hitSize 20 gives
            // {90, 50, 20, 20}.
            short[] hitRect = new short[]{(short) (center[0] - this.hitSize / 2), (short) (center[1] - this.hitSize / 2), this.hitSize, this.hitSize};

            for(int i = 0; actors != null && i < actors.length; ++i) {
                if (actors[i] != null) {
                    // 角色受击
                    if (actors[i].actorType == 1) {
                        BattleCharacter battleCharacter = (BattleCharacter)actors[i];
                        // Characters are hit only when on a different team from ownerType, whereas
                        // Npcs below take damage whatever the owner.
                        if (ArrayUtil.intersects(battleCharacter.getBoxByType(2), hitRect) && battleCharacter.team != this.ownerType) {
                            battleCharacter.applyHit(this.power, center[0], center[1], this.level, this.duration, null);
                        }
                    } else if (actors[i].actorType == 12) {
                        HitHandler unit = (HitHandler)actors[i];
                        HitHandler.checkHit(unit, hitRect);
                    } else if (actors[i].actorType == 13) {
                        Npc npc = (Npc)actors[i];
                        if (ArrayUtil.intersects(npc.getBoxByType(2), hitRect) ) {
                            npc.takeHit(this.power);
                        }
                    }
                }
            }

            // Vibrates once per checkHits call whenever hitSize is positive, even if nothing
            // overlapped.
            Vibration.vibrate((byte) 6, new byte[]{3, -3, 2, -2, 1, -1, 1, -1});
        }
    }

    // 更新所有活动中的效果，命中后移除
    public static void updateAll() {
        if (active.size() > 0) {
            int i = 0;
            // i advances only when the effect is kept, because removeElement shifts later elements
            // down; removing index 2 moves the old index 3 into slot 2.
            while (i < active.size()) {
                AttackEffect attackEffect = (AttackEffect)active.elementAt(i);
                attackEffect.update();

                if (attackEffect.hitTest(attackEffect.getBoxByType(1))) {
                    // 击中音效
                    GameCanvas.playSfxPlayer(attackEffect.hitSound);
                    active.removeElement(attackEffect);

                    // kind picks the same scene list that spawn added the effect to.
                    if (attackEffect.kind == 1) {
                        Scene.instance.removeActor(attackEffect);
                    } else if (attackEffect.kind == 2) {
                        Scene.instance.removeEffect(attackEffect);
                    }
                } else {
                    ++i;
                }
            }
        }
    }

    /**
     * Returns a point on box {x, y, w, h}: dir 0 bottom-centre, 1 top-centre, 2 left-middle, 3
     * right-middle, 4 bottom-left, 5 top-right, 6 top-left, 7 bottom-right; any other dir gives
     * (0, 0). Box {10, 20, 30, 40} with dir 0 gives (25, 60).
     */
    public static short[] anchorPoint(byte dir, short[] box) {
        short x = 0;
        short y = 0;
        if (dir == 0) {
            x = (short) (box[0] + box[2] / 2);
            y = (short) (box[1] + box[3]);
        } else if (dir == 1) {
            x = (short) (box[0] + box[2] / 2);
            y = box[1];
        } else if (dir == 2) {
            x = box[0];
            y = (short) (box[1] + box[3] / 2);
        } else if (dir == 3) {
            x = (short) (box[0] + box[2]);
            y = (short) (box[1] + box[3] / 2);
        } else if (dir == 4) {
            x = box[0];
            y = (short) (box[1] + box[3]);
        } else if (dir == 5) {
            x = (short) (box[0] + box[2]);
            y = box[1];
        } else if (dir == 6) {
            x = box[0];
            y = box[1];
        } else if (dir == 7) {
            x = (short) (box[0] + box[2]);
            y = (short) (box[1] + box[3]);
        }

        return new short[]{x, y};
    }

    public static void spawn(int id, int incr, byte owner, int level, int heading, int x, int speed, int y, Actor target, Actor shooter) {
        short index = SoundConfig.indexOf(SoundConfig.ids, id);
        if (index >= 0) {
            byte effectKind = SoundConfig.kinds[index];

            AttackEffect[] array = null;

            if (effectKind == 1) {
                // 带标记4时一次发射7发散弹
                if (hasFlagById(id, (byte) 4)) {
                    array = new Bullet[7];

                    for(int i = 0; i < 7; ++i) {
                        // The seven bullets share x and are offset in y by (i - 3) * 5, that is
                        // -15, -10, -5, 0, 5, 10, 15.
                        array[i] = new Bullet(id, incr, owner, level, heading, x, speed, y + (i - 3) * 5, target, shooter);
                    }
                } else {
                    array = new Bullet[]{new Bullet(id, incr, owner, level, heading, x, speed, y, target, shooter)};
                }
            } else if (effectKind == 2) {
                array = new AttackEffect[]{new EnemyController(id, incr, owner, level, x, speed)};
            }
            for(int i = 0; array != null && i < array.length; ++i) {
                // target is dereferenced for every created effect, so spawn needs a non-null
                // target; an effect already touching target's type-3 box, or passing its own
                // type-1 hitTest, is discarded without being registered.
                if (!array[i].hitTest(target.getBoxByType(3))) {
                    if (!array[i].hitTest(array[i].getBoxByType(1))) {

                        active.addElement(array[i]);
                        if (effectKind == 1) {
                            Scene.instance.addActor(array[i]);
                        } else if (effectKind == 2) {
                            Scene.instance.addEffect(array[i]);
                        }
                    }
                }
            }

        } else {
            // An unknown id is only printed; nothing is spawned.
            System.out.println("不存在的弹药编号，错误码：" + id);
        }
    }

    /**
     * Only the list is replaced; effects already added to the Scene stay there.
     */
    public static void clearActive() {
        active = new Vector();
    }

    /**
     * Returns true if any active effect belongs to BattleCharacter.TEAM_ENEMY.
     */
    public static boolean hasActiveOwner() {
        boolean found = false;

        for(short i = 0; i < active.size(); ++i) {
            if (((AttackEffect)active.elementAt(i)).ownerType == BattleCharacter.TEAM_ENEMY) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Expects an id that exists in SoundConfig.ids; spawn calls it only after its own index check.
     */
    public static boolean hasFlagById(int effectId, byte flag) {
        short index = SoundConfig.indexOf(SoundConfig.ids, effectId);
        byte[] attributes = SoundConfig.attributes[index];
        return ArrayUtil.contains(attributes, flag);
    }

    public static boolean hasFlag(byte[] bytes, byte flag) {
        return ArrayUtil.contains(bytes, flag);
    }

}
