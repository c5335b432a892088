/*
 * Simulates one footballer in a two-team match whose away side mirrors home positions as 768 - x.
 * update() is the per-frame step: it routes the controlled home player to handleInput, keepers to
 * updateKeeper and others to updateAI, then clamps position, advances moves, passes, kicks and
 * jumps, carries or picks up the ball and ticks cooldown. paint() and paintSimple() map animState,
 * direction and team to sprite sequences and advance the sprite, whose frameCursor the next
 * update() reads to time ball releases. Possession, ball, keys and gauge live in the shared
 * GameCanvas, which these methods write for other players too.
 */
import javax.microedition.lcdui.Graphics;

public class Player2 {
   /**
    * cooldown must be below 0 before isTackling can start again. update() decrements it once, so a
    * value of 14 blocks the next use for 15 updates.
    */
   private static final int COOLDOWN_FRAMES = 14;
   /**
    * Set when a keeper save (trySave) or a claim (tryToSteal) succeeds; updateKeeper then plays
    * the catch frames and turns it into hasBall at sprite frame 7. In mode 6 no one picks up a
    * loose ball while either keeper has it set.
    */
   public boolean isOwner;
   /**
    * Only set in this class, by moveTo in training mode once the player is within 12 px of its
    * target; this class never clears it.
    */
   public boolean isFlagged;
   /**
    * Starting at -1 lets the first isTackling happen at once.
    */
   private int cooldown = -1;
   int lastState;
   /**
    * Nonzero while the keeper's pickup animation runs: the training catch sets it to 1, each
    * updateKeeper call increments it, and it returns to 0 at sprite frame 11 when the ball is
    * handed over.
    */
   public int recoverTimer = 0;
   /**
    * handleInput saves the old direction here before a direction key changes it; paint compares
    * the pair to queue a turn sequence, then sets -1 so that turn is not queued again.
    */
   int previousDirection = -1;
   private boolean isSliding;
   private int slideTimer;
   /**
    * False while a kick or jump is charged and true once handleInput sees the key released;
    * update() only lets the kick or jump animation run past shootFrame when it is true, and the
    * end frames clear it.
    */
   private boolean isChargeReleased;
   /**
    * Set on every update spent running; paint uses it with hasBall to play the stop sequence (row
    * 15) for an idle carrier and clears it at that sequence's frame 4.
    */
   private boolean wasRunning;
   /**
    * Keeper catch side 0, 1 or 2, taken from the ball's y offset in a claim or from the hit side
    * in a save; paintSimple turns it into sequence 4, 6 or 5.
    */
   private int shotDirection;
   boolean isAlerted;
   /**
    * Selects the plain kick: update() then releases at sprite frame 5 and ends at frame 8, and
    * paint requests row 5 of the home table. handleInput sets it for short holds, and paint sets
    * it for a level-0 home kick.
    */
   private boolean isPlainKick;
   /**
    * Longest charge in milliseconds before handleInput forces key 6 to -1 and fires: 400 below
    * powerCost, 800 for a jump, 1000 or 1500 otherwise depending on gauge and side.
    */
   private long kickWindow;
   /**
    * Speed boost set when the side 1 or 3 kick or the jump ends: update() doubles each step and
    * draws skillSprite, pickups go through takeBallBoosted, and charges are released at once. It
    * lapses timeoutMs after lastShotTime.
    */
   public boolean isSpeedBoosted;
   private long lastShotTime;
   /**
    * True until a jump actually starts (between 400 and 500 ms of holding); on release without the
    * ball, true makes sides 1 and 3 tackle instead of paying powerCost.
    */
   private boolean isWaiting = true;
   /**
    * While set, paint draws and advances game.chargeEffect around the player.
    */
   public boolean isPowerShot;
   /**
    * Per-side kick frames set in update(): shootFrame is where the sprite is parked while
    * charging, shootAnimFrame where a power shot leaves the foot, and shootEndFrame where the kick
    * ends.
    */
   int shootFrame;
   private int shootAnimFrame;
   private int shootEndFrame;
   /**
    * Boost length: update() clears isSpeedBoosted once more than 5000 ms have passed since
    * lastShotTime.
    */
   private long timeoutMs = 5000L;
   /**
    * One-shot guard for a ball release: the sprite may stay on the release frame for several
    * updates, and clearing this flag makes startShot, cpuShoot or ball.kick run only once per kick
    * or pass.
    */
   public boolean hasKickPending;
   /**
    * Set when a side 1 or 3 jump starts in handleInput; update() then parks the sprite on
    * shootFrame until release and ends the jump at frame 18.
    */
   private boolean isJumping;
   int frameIndex = 0;
   /**
    * Charge level from hold time: 0 plain, 1 power, 2 special. The release copies it to
    * game.lastShotPower and picks the gauge cost or cutscene; paint requests sequence 24 for 1 and
    * 25 for 2 or more.
    */
   public int powerLevel;
   /**
    * Set one frame before a level-2 shot leaves for sides 4 and 5; paint then stops advancing the
    * sprite and after 5 paints moves frameCursor on by one itself, so that frame holds longer.
    */
   private boolean isStunned;
   private int stunCounter;
   static final byte ACTION_NONE = 0;
   static final byte ACTION_WALK = 1;
   static final byte ACTION_RUN = 1;
   static final byte KICK_LOW = 0;
   static final byte KICK_SHORT = 0;
   static final byte KICK_MEDIUM = 1;
   static final byte KICK_LONG = 2;
   static final byte KICK_HIGH = 3;
   static final byte DIR_LEFT = 0;
   static final byte DIR_CENTER = 1;
   static final byte DIR_RIGHT = 2;
   static final short MAX_RANGE = 250;
   /**
    * Away players mirror home spots as FIELD_WIDTH - x with the same y; for example zoneTableA
    * side 2 is (268, 94), so away side 2 aims for (500, 94).
    */
   static final short FIELD_WIDTH = 768;
   static final byte POS_FRONT = 0;
   static final byte POS_BACK = 1;
   static final byte POS_SIDE = 2;
   static final byte POS_WING = 3;
   static final byte POS_CENTER = 4;
   static final byte POS_CORNER = 5;
   static final byte POS_BOX = 6;
   static final byte POS_AREA = 7;
   static final byte POS_EDGE = 8;
   /**
    * Indexed by game.difficulty: during a hop the height grows 2 px per update while frameCounter
    * is below the entry and falls 2 px after, and the hop ends when height is back to 0.
    */
   static final byte[] speedTable = {10, 8, 6};
   /**
    * Each zone table holds six (x, y) pairs read as table[side * 2] and table[side * 2 + 1], one
    * pair per side 0-5; a side above 5 would index past the end. Tables A and B are the formation
    * spots the AI walks to.
    */
   static final int[] zoneTableA = new int[]{32, 128, 268, 94, 448, 128, 296, 162, 608, 34, 630, 192};
   static final int[] zoneTableB = new int[]{32, 128, 100, 64, 320, 192, 85, 200, 480, 64, 512, 192};
   /**
    * resetPosition puts the team in possession on table C and the other team on table D. For
    * example side 4 in C is (384, 96), and 768 - 384 = 384, so either team's side 4 starts there.
    */
   static final int[] zoneTableC = new int[]{32, 128, 160, 64, 320, 192, 128, 192, 384, 96, 384, 160};
   static final int[] zoneTableD = new int[]{32, 128, 160, 64, 240, 128, 148, 192, 320, 64, 320, 196};
   static final byte STATE_IDLE = 0;
   static final byte STATE_SEARCH = 1;
   static final byte STATE_ATTACK = 2;
   static final byte STATE_DEFEND = 3;
   static final byte STATE_PASS = 4;
   static final byte STATE_SHOOT = 5;
   static final byte STATE_MOVE_BALL = 6;
   static final byte STATE_CHASE = 7;
   static final byte STATE_WAIT = 8;
   static final byte STATE_CELEBRATE = 13;
   static final byte STATE_RECOVER = 12;
   static final byte STATE_FALL = 10;
   static final byte STATE_GET_UP = 11;
   static final byte STATE_DWELL = 9;
   static final byte STATE_SAVE = 14;
   static final byte STATE_DIVE = 15;
   static final byte STATE_STAND = 16;
   static final byte STATE_TURN = 17;
   static final byte STATE_RETREAT = 18;
   static final byte STATE_FOLLOW = 19;
   static final byte STATE_CROSS = 20;
   static final byte STATE_HEAD = 21;
   static final byte SIDE_A = 1;
   static final byte SIDE_B = 0;
   static final byte SIDE_C = 2;
   static final byte SIDE_D = 3;
   static final byte SIDE_E = 4;
   static final byte SIDE_F = 5;
   static final byte SIDE_G = 6;
   static final byte SIDE_H = 7;
   static final byte LEVEL_0 = 0;
   static final byte LEVEL_1 = 1;
   static final byte LEVEL_2 = 2;
   static final byte LEVEL_3 = 3;
   static final byte LEVEL_4 = 4;
   static final byte LEVEL_5 = 5;
   static final byte LEVEL_6 = 6;
   static final byte LEVEL_7 = 7;
   static final byte LEVEL_8 = 8;
   static final byte LEVEL_9 = 9;
   static final byte LEVEL_10 = 10;
   static final int GOAL_X_LIMIT = 758;
   static final int MOVE_STEP = 10;
   static final int GOAL_Y_LIMIT = 251;
   static final int EDGE_OFFSET = -49;
   /**
    * Time of the keeper's last save, claim or catch; hold state 3 lets go of the ball 2000 ms
    * after it.
    */
   long lastKickTime;
   /**
    * Action code read by paint and paintSimple to pick a sequence; update() sets 1 + direction
    * when running, so 1-8 are the eight run directions.
    */
   byte animState;
   int markerSide;
   int markerX;
   int markerY;
   boolean hasBall;
   /**
    * Gates chasing an airborne ball in updateAI; this class only clears it.
    */
   boolean isInRange;
   /**
    * Counts updates inside a pass, tackle or hop and is reset to 0 whenever one of them starts.
    */
   byte frameCounter;
   /**
    * Set to 1 by the keeper after a claim attempt and cleared when the catch completes.
    */
   byte passFlag;
   /**
    * Keeper deflection counter: counted in state 2, reset to 0 by a failed claim or when state 2
    * ends, and set to 1 after a failed save.
    */
   byte waitFrames;
   /**
    * Updates spent in AI state 10; 0 triggers the choice of isHighBall and values above 15 end the
    * run.
    */
   byte chargeFrames;
   /**
    * Counts updates an away carrier holds the ball during kickoff; above 15 it passes and ends the
    * kickoff.
    */
   byte stepCounter;
   byte fallFrames;
   byte throwFrames;
   /**
    * Counts pressing updates near the ball in AI state 7; the case-7 code shows when it rolls and
    * wraps.
    */
   byte waitCounter;
   byte puntFrames;
   /**
    * Updates spent in dwell state 9, compared with waitLimit.
    */
   byte dwellFrames;
   /**
    * Eight-way heading 0-7. From the steps in update(): 0 is +y, 2 is -x, 4 is -y, 6 is +x, and
    * the odd values are the diagonals between them, such as 7 for +x and +y.
    */
   byte direction;
   /**
    * Written by update() after clamping, so updateAI and updateKeeper, which run earlier in the
    * same update, read the previous update's distance.
    */
   int distanceToBall;
   int idleFrames;
   /**
    * Keeper deflection side 0, 1 or 2 from Geometry.hitDirection; paintSimple picks the deflect
    * sequence from it.
    */
   byte facing;
   boolean isFalling;
   int animFrame;
   boolean hasOpenShot;
   GameCanvas game;
   /**
    * Marks the home player that reads keys: update() only calls handleInput for a home non-keeper
    * with it set, and home pickups in mode 6 clear it on the other home players before setting it
    * on the taker.
    */
   boolean isControlled;
   boolean isDribbling;
   /**
    * State taken when dwell state 9 ends.
    */
   byte nextStateAfterDwell;
   /**
    * Roster slot: it indexes the zone tables, chooses sprites, kick frames and skill behaviour,
    * and is the value written to game.controlledPlayer.
    */
   byte side;
   boolean isVisible;
   boolean isPassing;
   int posX;
   int posY;
   int height;
   /**
    * Behaviour class derived from side in initialize; 0 sends update() to updateKeeper and makes
    * it return before movement, 1-3 choose the AI branches.
    */
   byte roleType;
   boolean isMoving;
   boolean isKicking;
   byte state;
   boolean isTackling;
   /**
    * 0 is the home team, input-driven when isControlled; 1 is the away team run by AI, with
    * mirrored positions and 3 px steps.
    */
   int team;
   boolean isHighBall;
   int waitLimit;
   /**
    * Gates AI states 2, 7 and 8: without it those states fall back to the formation or to state 0;
    * this class only clears it.
    */
   boolean isPressing;
   SpriteAnimator sprite;
   SpriteAnimator skillSprite;
   /**
    * Counts consecutive handleInput calls spent idle with the ball; paint plays sequence 20 or 21
    * once it exceeds 40.
    */
   int ballOwnedFrames;
   /**
    * Pending turn sequence repeat count and index, queued by paint for a change between straight
    * directions.
    */
   int animRepeat;
   byte animIndex;
   /**
    * Pass strength for away passes: update() uses kickStrength / 5 as power, under 350 a ground
    * pass (mode 2) capped at 30, else mode 3 capped at 40; for example 400 gives 80, capped to 40.
    */
   public int kickStrength;
   /**
    * Index into game.awayTeam of an away pass target; a negative value kicks at power 25 along the
    * facing instead. In training stage 6 the pass code sets it to 1.
    */
   public byte ballIndex;

   /**
    * Moves the player without touching any state flag or animation.
    */
   public void setPosition(int x, int y, int height, byte direction) {
      this.posX = x;
      this.posY = y;
      this.height = height;
      this.direction = direction;
   }

   /**
    * initialize runs first because it needs game to load sprites; the position is set afterwards.
    */
   public Player2(GameCanvas game, byte side, int team, int x, int y, int height, byte direction) {
      this.initialize(game, side, team);
      this.posX = x;
      this.posY = y;
      this.height = height;
      this.direction = direction;
   }

   /**
    * Loads sheets by side and team and sets roleType: side 0 → 0 (keeper logic), 1 and 3 → 1, 2 →
    * 2, 4 and 5 → 3, side 8 keeps 0. Only home sides 1 and 3 get a skillSprite, which the
    * isSpeedBoosted and jump paths draw. side must be 0-5, or 8 for team 0; any other value leaves
    * sprite unset on a new player, and the frameDelay line throws.
    */
   public void initialize(GameCanvas game, byte side, int team) {
      this.game = game;
      this.team = team;
      this.side = side;
      switch(this.side) {
      case 0:
         this.roleType = 0;
         if (this.team == 0) {
            // In training the home keeper uses the left-facing sheet and starts on sequence 1.
            if (this.game.trainingMode) {
               String[] images = new String[]{"/keeper.png", "/effect.png", "/ball.png"};
               this.sprite = new SpriteAnimator(images, "/keeper_left.crd");
               this.sprite.requestSequence(1);
            } else {
               String[] images = new String[]{"/keeper.png", "/effect.png", "/ball.png"};
               this.sprite = new SpriteAnimator(images, "/keeper.crd");
            }
         } else {
            this.sprite = new SpriteAnimator(new String[]{"/enemyK.png", "/effect.png", "/ball.png"}, "/enemyK.crd");
         }
         break;
      case 1:
         if (this.team == 0) {
            String[] images = new String[]{"/bobo-head.png", "/bobo-body.png", "/ball.png", "/effect.png", "/char1.png"};
            this.sprite = new SpriteAnimator(images, "/bobo.crd");
            String[] skillImages = new String[]{"/skill.png", "/god.png"};
            this.skillSprite = new SpriteAnimator(skillImages, "/skill.crd");
            this.skillSprite.requestSequence(5);
         } else {
            this.sprite = new SpriteAnimator(this.loadTeamSprites(this.game.opponentTeam), "/enemy/enemy.crd");
         }

         this.roleType = 1;
         break;
      case 2:
         if (this.team == 0) {
            this.sprite = new SpriteAnimator(new String[]{"/char2-head.png", "/effect.png", "/ball.png", "/body.png", "/char2.png"}, "/char2.crd");
         } else {
            this.sprite = new SpriteAnimator(this.loadTeamSprites(this.game.opponentTeam), "/enemy/enemy.crd");
         }

         this.roleType = 2;
         break;
      case 3:
         if (this.team == 0) {
            String[] images = new String[]{"/bobo-head.png", "/bobo-body.png", "/ball.png", "/effect.png", "/char1.png"};
            this.sprite = new SpriteAnimator(images, "/bobo2.crd");
            String[] skillImages = new String[]{"/skill.png", "/god.png"};
            this.skillSprite = new SpriteAnimator(skillImages, "/skill.crd");
            this.skillSprite.requestSequence(5);
         } else {
            this.sprite = new SpriteAnimator(this.loadTeamSprites(this.game.opponentTeam), "/enemy/enemy.crd");
         }

         this.roleType = 1;
         break;
      case 4:
         if (this.team == 0) {
            String[] images = new String[]{"/girl-head.png", "/girl-body.png", "/ball.png", "/effect.png", "/char4.png"};
            this.sprite = new SpriteAnimator(images, "/girl.crd");
         } else {
            this.sprite = new SpriteAnimator(this.loadTeamSprites(this.game.opponentTeam), "/enemy/enemy.crd");
         }

         this.roleType = 3;
         break;
      case 5:
         if (this.team == 0) {
            String[] images = new String[]{"/head.png", "/effect.png", "/ball.png", "/body.png", "/char5.png"};
            this.sprite = new SpriteAnimator(images, "/character.crd");
         } else {
            this.sprite = new SpriteAnimator(this.loadTeamSprites(this.game.opponentTeam), "/enemy/enemy.crd");
         }

         this.roleType = 3;
         break;
      case 8:
         if (this.team == 0) {
            String[] images = new String[]{"/bg/oldman.png"};
            this.sprite = new SpriteAnimator(images, "/bg/oldman.crd");
            this.sprite.requestSequence(1);
         }
         break;
      default:
         break;
      }

      // Default frame delay; paint overrides it per animState each frame.
      this.sprite.frameDelay = 4;
   }

   public Player2(GameCanvas game, byte side, int team) {
      this.initialize(game, side, team);
   }

   /**
    * For teamIndex 3 this returns "/enemy/team3.png", "/enemy/team3-head.png", "/effect.png" and
    * "/ball.png", in that order.
    */
   public String[] loadTeamSprites(int teamIndex) {
      String[] images = new String[]{"", "", "/effect.png", "/ball.png"};
      images[0] = "/enemy/team" + teamIndex + ".png";
      images[1] = "/enemy/team" + teamIndex + "-head.png";
      return images;
   }

   /**
    * Outfield AI: each state picks a target and moveTo sets direction and isMoving, while update()
    * does the movement. It is skipped in mode 7, in matchPhase 5, and during a pass or kick. A
    * goal in mode 6 freezes everyone.
    */
   void updateAI() {
      // The AI does not run in mode 7 or match phase 5, and it leaves a player alone during its
      // own pass or kick so the animation can release the ball.
      if (GameCanvas.gameMode != 7 && this.game.matchPhase != 5 && !this.isPassing && !this.isKicking) {
         if (GameCanvas.gameMode == 6 && (this.game.awayScored || this.game.homeScored)) {
            this.isMoving = false;
            return;
         }

         // In mode 6, while the home keeper holds the ball (or this player has isOwner), away
         // players retreat to mirrored table B and home players reset to state 0 and spread to
         // table A; the next block is the reverse for the away keeper.
         if (GameCanvas.gameMode == 6) {
            if (this.game.homeTeam[0].hasBall || this.isOwner) {
               if (this.team == 1) {
                  this.moveTo(FIELD_WIDTH - zoneTableB[this.side * 2], zoneTableB[this.side * 2 + 1]);
               } else {
                  this.isPowerShot = false;
                  this.state = 0;
                  this.moveTo(zoneTableA[this.side * 2], zoneTableA[this.side * 2 + 1]);
               }
               return;
            }

            if (this.game.awayTeam[0].hasBall || this.isOwner) {
               if (this.team == 1) {
                  this.moveTo(FIELD_WIDTH - zoneTableA[this.side * 2], zoneTableA[this.side * 2 + 1]);
               } else {
                  this.moveTo(zoneTableB[this.side * 2], zoneTableB[this.side * 2 + 1]);
               }
               return;
            }
         }

         switch(this.state) {
         case 0:
            this.isMoving = false;
            // State 0 sorts each player by possession: the team holding the ball goes to state 1,
            // the other to state 2. For example with awayInPossession true, away players go to 1
            // and home players to 2.
            if (this.game.awayInPossession && this.team == 1 || !this.game.awayInPossession && this.team == 0) {
               this.state = 1;
            } else {
               this.state = 2;
            }
            break;
         case 1:
            // Away attacking logic: chase a nearby airborne ball, hand a carrier to state 5, send
            // roleType 3 forward (state 3) and move roleType 1 or 2 into support (state 4) once
            // the ball reaches x 280.
            if (this.team == 1) {
               if (this.game.ball.airborne) {
                  if (this.isInRange) {
                     this.moveTo(this.game.ball.x, this.game.ball.y);
                  } else {
                     this.moveTo(FIELD_WIDTH - zoneTableA[this.side * 2], zoneTableA[this.side * 2 + 1]);
                  }
               } else if (this.hasBall) {
                  this.state = 5;
               } else if (this.roleType == 3) {
                  this.state = 3;
               } else if (this.roleType == 2 && this.game.ball.x > 280 || this.roleType == 1 && this.game.ball.x >= 280) {
                  this.state = 4;
               } else {
                  this.moveTo(FIELD_WIDTH - zoneTableA[this.side * 2], zoneTableA[this.side * 2 + 1]);
               }
            } else if (this.game.ball.airborne && this.game.difficulty < 2) {
               if (this.isInRange) {
                  this.moveTo(this.game.ball.x, this.game.ball.y);
               } else {
                  this.moveTo(zoneTableA[this.side * 2], zoneTableA[this.side * 2 + 1]);
               }
            } else if (this.roleType == 3) {
               this.state = 3;
            } else {
               // These three checks are separate, so more than one may act: home side 3 with the
               // ball at (200, 100) is set to state 4 by the second, and the third's else branch
               // still walks it to table A this update.
               if (this.roleType == 2 && this.game.ball.x > 400 && this.game.ball.x < 710) {
                  this.state = 4;
               }

               if (this.side == 3 && this.game.ball.x < 280 && this.game.ball.y < 128) {
                  this.state = 4;
               }

               if (this.side == 1 && this.game.ball.x < 280 && this.game.ball.y >= 128) {
                  this.state = 4;
               } else {
                  this.moveTo(zoneTableA[this.side * 2], zoneTableA[this.side * 2 + 1]);
               }
            }
            break;
         case 2:
            // Without isPressing and with the ball on the ground, players take up table B.
            // Otherwise away players dwell (state 9) before chasing (7), while home players go
            // straight to 7.
            if (!this.isPressing && !this.game.ball.airborne) {
               if (this.team == 1) {
                  this.moveTo(FIELD_WIDTH - zoneTableB[this.side * 2], zoneTableB[this.side * 2 + 1]);
               } else {
                  this.moveTo(zoneTableB[this.side * 2], zoneTableB[this.side * 2 + 1]);
               }
            } else if (this.team == 1) {
               if (this.game.ball.airborne) {
                  if (this.isInRange) {
                     this.moveTo(this.game.ball.x, this.game.ball.y);
                  } else {
                     this.moveTo(FIELD_WIDTH - zoneTableB[this.side * 2], zoneTableB[this.side * 2 + 1]);
                  }
               } else {
                  this.state = 9;
                  this.nextStateAfterDwell = 7;
               }
            } else if (this.game.ball.airborne) {
               if (this.isInRange && this.game.difficulty < 2) {
                  this.moveTo(this.game.ball.x, this.game.ball.y);
               } else {
                  this.moveTo(FIELD_WIDTH - zoneTableB[this.side * 2], zoneTableB[this.side * 2 + 1]);
               }
            } else {
               this.state = 7;
            }
            break;
         case 3:
            // Forward state: an away forward chases a nearby airborne ball, switches to state 5
            // with the ball and otherwise walks to its goal spot; a home forward only walks to its
            // spot.
            if (this.team == 1) {
               if (this.game.ball.airborne && this.isInRange) {
                  this.moveTo(this.game.ball.x, this.game.ball.y);
               } else if (this.hasBall) {
                  this.state = 5;
               } else {
                  this.moveToGoal();
               }
            } else {
               this.moveToGoal();
            }
            break;
         case 4:
            // Support state: away players chase a nearby airborne ball or circle the ball, taking
            // state 5 when they hold it.
            if (this.team == 1 && this.game.ball.airborne && this.isInRange) {
               this.moveTo(this.game.ball.x, this.game.ball.y);
            } else if (this.team == 1) {
               if (this.hasBall) {
                  this.state = 5;
               } else {
                  this.moveAroundBall();
               }
            } else if (this.game.ball.airborne && this.isInRange && this.game.difficulty < 2) {
               this.moveTo(this.game.ball.x, this.game.ball.y);
            } else if (this.roleType == 2 && this.game.ball.x < 384) {
               this.moveTo(zoneTableA[this.side * 2], zoneTableA[this.side * 2 + 1]);
            } else if (this.side == 3 && (this.game.ball.x > 384 || this.game.ball.y <= 128)) {
               this.moveTo(zoneTableA[this.side * 2], zoneTableA[this.side * 2 + 1]);
            } else if (this.side == 1 && (this.game.ball.x > 384 || this.game.ball.y > 128)) {
               this.moveTo(zoneTableA[this.side * 2], zoneTableA[this.side * 2 + 1]);
            } else {
               this.moveAroundBall();
            }
            break;
         case 5:
            // Only away players decide here; a home player drops back to state 0 and returns.
            if (this.team == 0) {
               this.state = 0;
               return;
            }

            // Let T be teamStats[opponentTeam][8] + difficultyBonus[difficulty], used by every
            // roll below. A roleType 3 carrier idle over 50 updates dwells then shoots (state 6)
            // when posX is 61..260, else rolls to dwell and rethink or moves aside. Otherwise a
            // roll below T starts a run (state 10), an open shot between x 120 and 384 may pass,
            // and anything else shoots.
            if (this.roleType == 3) {
               if (this.idleFrames > 50) {
                  if (this.posX <= 260 && this.posX > 60) {
                     this.state = 9;
                     this.nextStateAfterDwell = 6;
                  } else if (Bomb_Item_Manager.random(100) > GameCanvas.teamStats[this.game.opponentTeam][8] + GameCanvas.difficultyBonus[this.game.difficulty]) {
                     this.state = 9;
                     this.nextStateAfterDwell = 5;
                  } else {
                     this.moveToSide();
                  }
               } else if (Bomb_Item_Manager.random(100) < GameCanvas.teamStats[this.game.opponentTeam][8] + GameCanvas.difficultyBonus[this.game.difficulty]) {
                  this.state = 10;
                  this.chargeFrames = 0;
                  this.moveToSide();
               } else if (this.hasOpenShot && this.posX > 120 && this.posX < 384 && Bomb_Item_Manager.random(5) < 2) {
                  this.game.cpuPass(this.side, 0);
               } else {
                  this.game.cpuShoot(this.side);
               }
            } else if (this.roleType == 2) {
               if (this.idleFrames > GameCanvas.teamStats[this.game.opponentTeam][8] + GameCanvas.difficultyBonus[this.game.difficulty]) {
                  if (Bomb_Item_Manager.random(100) > GameCanvas.teamStats[this.game.opponentTeam][8] + GameCanvas.difficultyBonus[this.game.difficulty]) {
                     this.state = 9;
                     this.nextStateAfterDwell = 5;
                  } else {
                     this.moveToSide();
                  }
               } else if (this.game.cpuAggressive || this.game.cpuEnergy < 60) {
                  this.state = 6;
               } else if (Bomb_Item_Manager.random(100) > GameCanvas.teamStats[this.game.opponentTeam][8] + GameCanvas.difficultyBonus[this.game.difficulty]) {
                  this.state = 10;
                  this.chargeFrames = 0;
               } else if (Bomb_Item_Manager.random(2) == 0) {
                  this.game.cpuPass(this.side, 0);
               } else {
                  this.state = 6;
               }
            } else {
               // roleType 1 only passes: type 0 with an open shot, type 1 without, except that
               // past x 384 after 50 idle updates it moves aside instead. Other roleType values do
               // nothing here.
               if (this.roleType != 1) {
                  break;
               }

               if (this.posX > 384) {
                  if (this.idleFrames > 50) {
                     this.moveToSide();
                  } else if (this.hasOpenShot) {
                     this.game.cpuPass(this.side, 0);
                  } else {
                     this.game.cpuPass(this.side, 1);
                  }
               } else if (this.hasOpenShot) {
                  this.game.cpuPass(this.side, 0);
               } else {
                  this.game.cpuPass(this.side, 1);
               }
            }
            break;
         case 6:
            if (this.team == 0) {
               this.state = 0;
               return;
            }

            // Within x 384 a roll below T turns the player to direction 2 and shoots; otherwise
            // shootOdds is the cutoff for random(5), 3 normally and 4 when cpuAggressive, and a
            // miss passes. Beyond x 384 it moves aside first.
            if (this.posX <= 384) {
               if (Bomb_Item_Manager.random(100) < GameCanvas.teamStats[this.game.opponentTeam][8] + GameCanvas.difficultyBonus[this.game.difficulty]) {
                  this.direction = 2;
                  this.game.cpuShoot(this.side);
               } else {
                  int shootOdds = 3;
                  if (this.game.cpuAggressive) {
                     shootOdds = 4;
                  }

                  if (Bomb_Item_Manager.random(5) < shootOdds) {
                     this.game.cpuShoot(this.side);
                  } else {
                     this.game.cpuPass(this.side, 1);
                  }
               }
            } else {
               this.moveToSide();
            }
            break;
         case 7:
            if (this.game.ball.airborne && this.isInRange) {
               this.moveTo(this.game.ball.x, this.game.ball.y);
               return;
            }

            // Pressing for roleType 1 and 2: within 70 px of the ball waitCounter climbs each
            // update, one roll against T at count 6 may switch to attack state 8, and the count
            // wraps at 12, so a new roll comes every 12 updates close to the ball. Leaving 70 px
            // resets it.
            if (this.roleType == 2 || this.roleType == 1) {
               if (this.isPressing) {
                  if (this.isInRange) {
                     this.moveBehindBall();
                     if (this.distanceToBall < 70) {
                        ++this.waitCounter;
                        if (this.waitCounter == 6 && Bomb_Item_Manager.random(100) < GameCanvas.teamStats[this.game.opponentTeam][8] + GameCanvas.difficultyBonus[this.game.difficulty]) {
                           this.state = 8;
                        }

                        if (this.waitCounter >= 12) {
                           this.waitCounter = 0;
                        }
                     } else {
                        this.waitCounter = 0;
                     }
                  } else {
                     this.moveBehindBall();
                  }
               } else {
                  this.state = 0;
               }
            } else if (this.roleType == 3) {
               if (this.isPressing) {
                  if (this.isInRange) {
                     this.moveBehindBall();
                     if (this.distanceToBall < 50) {
                        ++this.waitCounter;
                        if (this.waitCounter == 9 && Bomb_Item_Manager.random(100) < GameCanvas.teamStats[this.game.opponentTeam][8] + GameCanvas.difficultyBonus[this.game.difficulty]) {
                           this.state = 8;
                        }

                        if (this.waitCounter >= 15) {
                           this.waitCounter = 0;
                        }
                     } else {
                        this.waitCounter = 0;
                     }
                  } else {
                     this.moveBehindBall();
                  }
               } else {
                  this.state = 0;
               }
            }
            break;
         case 8:
            if (this.game.ball.airborne && this.isInRange) {
               this.moveTo(this.game.ball.x, this.game.ball.y);
               return;
            }

            // This runs at the ball, which may start isTackling within 40 px. Each update a high
            // roll dwells back to state 0.
            if (this.isPressing) {
               this.moveToBall();
               if (Bomb_Item_Manager.random(100) > GameCanvas.teamStats[this.game.opponentTeam][8] + GameCanvas.difficultyBonus[this.game.difficulty]) {
                  this.state = 9;
                  this.nextStateAfterDwell = 0;
               }
            } else {
               this.state = 0;
            }
            break;
         case 9:
            ++this.dwellFrames;
            if (this.game.difficulty == 0) {
               // The expression is (100 - stat) + bonus, then divided by 3. For example stat 70
               // and bonus 5 give 35 / 3 = 11, so the dwell ends on the twelfth update, when
               // dwellFrames reaches 12.
               this.waitLimit = (100 - GameCanvas.teamStats[this.game.opponentTeam][8] + GameCanvas.difficultyBonus[this.game.difficulty]) / 3;
            } else if (this.game.difficulty == 1) {
               this.waitLimit = (100 - GameCanvas.teamStats[this.game.opponentTeam][8] + GameCanvas.difficultyBonus[this.game.difficulty]) / 3;
            } else {
               this.waitLimit = (100 - GameCanvas.teamStats[this.game.opponentTeam][8] + GameCanvas.difficultyBonus[this.game.difficulty]) / 3;
            }

            // Resetting here lets the next dwell count from zero.
            if (this.dwellFrames > this.waitLimit) {
               this.dwellFrames = 0;
               this.state = this.nextStateAfterDwell;
            }
            break;
         case 10:
            // A forced run with the ball: isMoving is set every update, and reaching x below 64
            // hands over to state 6.
            this.isMoving = true;
            if (this.posX < 64) {
               this.state = 6;
            }

            // The first update picks the run's lane: at posY 206 or more it sets isHighBall and
            // goes straight back to state 5, at 50 or less it clears it, and between them
            // random(2) decides.
            if (this.chargeFrames == 0) {
               if (this.posY >= 206) {
                  this.isHighBall = true;
                  this.state = 5;
               } else if (this.posY <= 50) {
                  this.isHighBall = false;
               } else if (Bomb_Item_Manager.random(2) == 0) {
                  this.isHighBall = false;
               } else {
                  this.isHighBall = true;
               }
            }

            // Updates 6-10 of the run head straight along -x (direction 2); the rest head
            // diagonally, direction 3 toward smaller y when isHighBall is set and direction 1
            // toward larger y otherwise.
            if (this.chargeFrames > 5 && this.chargeFrames <= 10) {
               this.direction = 2;
            } else if (this.isHighBall) {
               this.direction = 3;
            } else {
               this.direction = 1;
            }

            // After 16 updates the run ends and the carrier decides again in state 5.
            if (this.chargeFrames > 15) {
               this.state = 5;
            }

            ++this.chargeFrames;
            break;
         default:
            break;
         }
      }
   }

   void tryToSteal(int mode) {
      int chance;
      // The chance depends on the shot level game.shotPower and on mode: -1 is keeper-stat based,
      // -2 gives 100, anything else is tackle-stat based for a normal shot and power-stat based at
      // level 1. At level 1, mode -1 uses the keeper stat itself rather than 100 minus it.
      if (this.game.shotPower == 0) {
         if (mode == -1) {
            chance = 100 - GameCanvas.teamStats[this.game.opponentTeam][GameCanvas.keeperStat];
         } else if (mode == -2) {
            chance = 100;
         } else {
            chance = 100 - GameCanvas.teamStats[this.game.opponentTeam][GameCanvas.tackleStat];
         }
      } else if (this.game.shotPower == 1) {
         if (mode == -1) {
            chance = GameCanvas.teamStats[this.game.opponentTeam][GameCanvas.keeperStat];
         } else if (mode == -2) {
            chance = 100;
         } else {
            chance = 100 - GameCanvas.teamStats[this.game.opponentTeam][GameCanvas.powerStat];
         }
      } else {
         // A level-2 shot takes 50 off, floored at 0: power stat 30 gives 20, power stat 70 gives
         // 0.
         chance = 100 - GameCanvas.teamStats[this.game.opponentTeam][GameCanvas.powerStat] - 50;
         if (chance < 0) {
            chance = 0;
         }
      }

      // Success starts the keeper's catch sequence (isOwner, frame 0, state 7) and cancels the
      // shot level; failure sends the keeper into deflection state 2.
      if (Bomb_Item_Manager.random(100) < chance) {
         this.isOwner = true;
         this.game.shotPower = 0;
         this.sprite.frameCursor = 0;
         this.state = 7;
      } else {
         this.state = 2;
         this.waitFrames = 0;
      }

   }

   /**
    * Pickup used while isSpeedBoosted; it gives possession to the home side whatever this player's
    * team is.
    */
   void takeBallBoosted() {
      if (GameCanvas.gameMode == 6) {
         if (this.game.homeTeam[0].isOwner || this.game.awayTeam[0].isOwner || this.game.homeTeam[0].hasBall || this.game.awayTeam[0].hasBall) {
            return;
         }

         // In mode 6 the boosted player knocks down any away carrier, restarting its sprite frame,
         // and clears ball, kick and state on outfield players 1-5 of both teams, plus
         // isControlled on home outfield players.
         for(int i = 0; i < 6; ++i) {
            if (this.game.awayTeam[i].hasBall) {
               this.game.awayTeam[i].isFalling = true;
               this.game.awayTeam[i].sprite.resetFrame();
            }
         }

         // Starts at 1 so the keepers at index 0 keep their state.
         for(int i = 1; i < 6; ++i) {
            this.game.homeTeam[i].hasBall = false;
            this.game.homeTeam[i].isKicking = false;
            this.game.awayTeam[i].hasBall = false;
            this.game.awayTeam[i].isKicking = false;
            this.game.homeTeam[i].state = 0;
            this.game.awayTeam[i].state = 0;
            this.game.homeTeam[i].isControlled = false;
         }
      }

      this.hasBall = true;
      this.isControlled = true;
      this.game.awayInPossession = false;
      this.game.controlledPlayer = this.side;
      this.game.ball.mode = 0;
      this.game.chargeStarted = false;
   }

   /**
    * Takes the ball for this player. A tackle (isTackling) also knocks down the opposing carrier.
    */
   void takeBall() {
      // In mode 6 an away tackle does nothing while a home carrier is off the ground with height
      // above 2.
      if (this.isTackling && this.team == 1) {
         if (GameCanvas.gameMode == 6) {
            for(int i = 0; i < 6; ++i) {
               if (this.game.homeTeam[i].hasBall && this.game.homeTeam[i].height > 2) {
                  return;
               }
            }
         }
      }

      if (this.isTackling) {
         // A home tackle knocks down every away carrier: isFalling, animState 15 and frame 0, with
         // any kick cancelled.
         if (this.team == 0 && this.game.awayInPossession) {
            for(int i = 0; i < 6; ++i) {
               if (this.game.awayTeam[i].hasBall) {
                  this.game.awayTeam[i].isFalling = true;
                  this.game.awayTeam[i].animState = 15;
                  this.game.awayTeam[i].isKicking = false;
                  this.game.awayTeam[i].sprite.frameCursor = 0;
               }
            }
         } else if (this.team == 1 && !this.game.awayInPossession) {
            if (GameCanvas.gameMode == 6) {
               for(int i = 0; i < 6; ++i) {
                  if (this.game.homeTeam[i].hasBall) {
                     this.game.homeTeam[i].isFalling = true;
                     this.game.homeTeam[i].hasBall = false;
                     if (this.game.homeTeam[i].isPowerShot) {
                        this.game.homeTeam[i].isPowerShot = false;
                        this.game.homeTeam[i].isChargeReleased = false;
                        this.game.homeTeam[i].state = 0;
                        this.game.homeTeam[i].sprite.frameCursor = 0;
                     }

                     this.game.homeTeam[i].isKicking = false;
                     this.game.homeTeam[i].sprite.frameCursor = 0;
                     this.game.homeTeam[i].update();
                     GameCanvas.keyStates[6] = -1;
                  }
               }

               this.game.shotPower = 0;
            }
         }
      }

      // Mode 6 clears ball, kick and state on all twelve players, keepers included, before this
      // player takes the ball. Outside mode 6, in training stages 4-7 only side 0 may pick up.
      if (GameCanvas.gameMode == 6) {
         for(int i = 0; i < 6; ++i) {
            this.game.homeTeam[i].hasBall = false;
            this.game.homeTeam[i].isKicking = false;
            this.game.awayTeam[i].hasBall = false;
            this.game.awayTeam[i].isKicking = false;
            this.game.homeTeam[i].state = 0;
            this.game.awayTeam[i].state = 0;
         }
      } else if (this.game.trainingStage > 3 && this.game.trainingStage < 8 && this.side != 0) {
         return;
      }

      this.hasBall = true;
      // A home taker becomes the input player: isControlled moves to it and controlledPlayer names
      // its side.
      if (this.team == 0) {
         if (GameCanvas.gameMode == 6) {
            for(byte i = 0; i < 6; ++i) {
               this.game.homeTeam[i].isControlled = false;
            }
         }

         // In training stage 8 from step 7 on, isControlled is left unchanged, so the taker does
         // not become the input player.
         if (!this.game.trainingMode || this.game.trainingStage != 8 || this.game.trainingStep < 7) {
            this.isControlled = true;
         }

         this.game.awayInPossession = false;
         this.game.controlledPlayer = this.side;
      } else {
         this.game.awayInPossession = true;
      }

      // Mode 0 is what update() sets while carrying, and chargeStarted is cleared so the next
      // charge starts fresh.
      this.game.ball.mode = 0;
      this.game.chargeStarted = false;
   }

   /**
    * Maps an angle in degrees to a direction 0-7 in 45-degree sectors bounded at 23, 68, 113 and
    * so on; anything above 338 or up to 23, negatives included, gives 6. For example 90 gives 4,
    * 113 gives 3 and 200 gives 2.
    */
   byte directionForAngle(int angle) {
      int zone = 6;
      if (angle > 23 && angle <= 338) {
         if (angle > 23 && angle <= 68) {
            zone = 5;
         } else if (angle > 68 && angle < 113) {
            zone = 4;
         } else if (angle >= 113 && angle < 158) {
            zone = 3;
         } else if (angle >= 158 && angle < 203) {
            zone = 2;
         } else if (angle >= 203 && angle < 248) {
            zone = 1;
         } else if (angle >= 248 && angle < 293) {
            zone = 0;
         } else if (angle >= 293 && angle < 338) {
            zone = 7;
         }
      } else {
         zone = 6;
      }

      return (byte)zone;
   }

   /**
    * Sets direction and isMoving toward a target; update() does the stepping, so a target is
    * reached over several updates.
    */
   void moveTo(int targetX, int targetY) {
      // Within 12 px it stops and sets animState 0; in training it flags arrival, otherwise it
      // faces +x for home and -x for away.
      if (this.game.ball.distance(targetX, targetY, this.posX, this.posY) < 12) {
         this.isMoving = false;
         this.animState = 0;
         if (this.game.trainingMode) {
            this.isFlagged = true;
         } else if (this.team == 0) {
            this.direction = 6;
         } else {
            this.direction = 2;
         }
      } else {
         this.isMoving = true;
         // The slack on x is 3 px when left of the target and 4 px when right of it, and 3 px on
         // y. For example from (100, 100) toward (200, 98), x is behind and y within 3 px, so
         // direction 6.
         if (this.posX < targetX - 3) {
            if (this.posY < targetY - 3) {
               this.direction = 7;
            } else if (this.posY > targetY + 3) {
               this.direction = 5;
            } else {
               this.direction = 6;
            }
         } else if (this.posX > targetX + 4) {
            if (this.posY < targetY - 3) {
               this.direction = 1;
            } else if (this.posY > targetY + 3) {
               this.direction = 3;
            } else {
               this.direction = 2;
            }
         } else if (this.posY < targetY - 3) {
            this.direction = 0;
         } else if (this.posY > targetY + 3) {
            this.direction = 4;
         } else {
            this.isMoving = false;
         }
      }

   }

   /**
    * Same chance table as tryToSteal, returning only the roll's outcome so trySave can act on it
    * itself.
    */
   private boolean rollSteal(int mode) {
      int chance;
      if (this.game.shotPower == 0) {
         if (mode == -1) {
            chance = 100 - GameCanvas.teamStats[this.game.opponentTeam][GameCanvas.keeperStat];
         } else if (mode == -2) {
            chance = 100;
         } else {
            chance = 100 - GameCanvas.teamStats[this.game.opponentTeam][GameCanvas.tackleStat];
         }
      } else if (this.game.shotPower == 1) {
         if (mode == -1) {
            chance = GameCanvas.teamStats[this.game.opponentTeam][GameCanvas.keeperStat];
         } else if (mode == -2) {
            chance = 100;
         } else {
            chance = 100 - GameCanvas.teamStats[this.game.opponentTeam][GameCanvas.powerStat];
         }
      } else {
         chance = 100 - GameCanvas.teamStats[this.game.opponentTeam][GameCanvas.powerStat] - 50;
      }

      if (Bomb_Item_Manager.random(100) < chance) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Ignored while the keeper is already in state 7 after an earlier save.
    */
   private void trySave() {
      if (this.state != 7) {
         // ball.speed must not be 0 here, as the integer division would throw. The count rounds
         // up: distance 25 at speed 10 gives 2 remainder 5, so 3 frames.
         int ballSpeed = this.game.ball.speed;
         int framesToReach = this.distanceToBall / ballSpeed;
         if (this.distanceToBall % ballSpeed != 0) {
            ++framesToReach;
         }

         int diveFrames = 6;
         int startFrame = 0;
         // The keeper only reacts when the ball is at most 3 frames away.
         if (framesToReach <= 3) {
            // Geometry.hitDirection with tolerance 10 gives the side the ball arrives on; 1 and 2
            // choose shotDirection 0 and 2, anything else the centre catch 1.
            int hitSide = Geometry.hitDirection(this.posX, this.posY, this.game.ball.drawX, this.game.ball.drawY, 10);
            boolean saved;
            if (this.team == 0) {
               // The home keeper rolls with mode -1 and the away keeper with mode 0.
               saved = this.rollSteal(-1);
            } else {
               saved = this.rollSteal(0);
            }

            if (saved) {
               switch(hitSide) {
               case 1:
                  this.shotDirection = 0;
                  this.isOwner = true;
                  this.game.shotPower = 0;
                  this.state = 7;
                  break;
               case 2:
                  this.shotDirection = 2;
                  this.isOwner = true;
                  this.game.shotPower = 0;
                  this.state = 7;
                  break;
               default:
                  this.state = 7;
                  this.shotDirection = 1;
                  this.isOwner = true;
                  this.game.shotPower = 0;
                  this.state = 7;
                  break;
               }

               // A save also clears shotOnGoal.
               this.game.shotOnGoal = false;
            } else {
               // A miss deflects: state 2 with waitFrames at 1.
               this.state = 2;
               this.waitFrames = 1;
            }

            // With framesToReach at most 3, 6 exceeds framesToReach - 3, so a save starts the
            // catch sprite at frame 3 and a miss at frame 0.
            if (this.state == 7) {
               if (diveFrames > framesToReach - 2) {
                  startFrame = 2;
               }

               if (diveFrames > framesToReach - 3) {
                  startFrame = 3;
               }
            }

            this.sprite.frameCursor = startFrame;
            this.isMoving = false;
            this.lastKickTime = System.currentTimeMillis();
         }
      }
   }

   /**
    * Keeper state machine: 0 positions, 1 watches the ball, 2 deflects, 3 holds, 4 throws, 5
    * punts, 6 holds in training. After the switch it clamps y to 60..120 and sets animState and
    * animFrame for paintSimple; the catch (isOwner) and pickup (recoverTimer) sequences then hand
    * over the ball at fixed sprite frames.
    */
   void updateKeeper() {
      if (this.lastState != this.state) {
         this.lastState = this.state;
      }

      this.isMoving = false;
      switch(this.state) {
      case 0:
         // In training the home keeper also watches once ball drawX passes 518.
         if (this.team == 0 && this.game.trainingMode && this.game.ball.drawX > 518) {
            this.state = 1;
         }

         // The home keeper watches when the ball is at drawX 250 or less, the away keeper when it
         // is above 518.
         if (this.team == 0 && this.game.ball.drawX <= 250 || this.team == 1 && this.game.ball.drawX > 518) {
            this.state = 1;
            break;
         }

         // It drifts 2 px per update toward zoneTableB[1] (128). That lies past the 120 clamp
         // below, so the keeper settles at 120.
         if (this.posY > zoneTableB[1] + 1) {
            this.posY -= 2;
            this.isMoving = true;
            break;
         }

         if (this.posY < zoneTableB[1] - 1) {
            this.posY += 2;
            this.isMoving = true;
         }
         break;
      case 1:
         if (this.game.trainingMode) {
            // Training catch: when training player 0's powerLevel is below 1, the ball is in mode
            // 4 and within 40 px, the ball stops, the keeper holds it and recoverTimer starts the
            // pickup animation.
            if (this.game.trainingPlayers[0].powerLevel < 1 && this.game.ball.mode == 4 && this.distanceToBall < 40) {
               this.state = 6;
               this.game.ball.speed = 0;
               this.hasBall = true;
               this.animState = 6;
               this.recoverTimer = 1;
               this.sprite.frameCursor = 0;
               this.isMoving = false;
               this.game.ball.mode = 0;
               this.game.chargeStarted = false;
            }
         } else if (!this.hasBall) {
            // A moving ball counts as incoming when it is in the keeper's area (home x 150 or
            // less, away 618 or more) and heading its way: home needs an angle strictly between 90
            // and 270, away one below 90 or above 270. Otherwise the keeper tracks the ball.
            if (this.game.ball.mode != 0 && (this.team != 0 || this.game.ball.x <= 150) && (this.team != 1 || this.game.ball.x >= 618) && (this.team != 0 || this.game.ball.angle > 90 && this.game.ball.angle < 270) && (this.team != 1 || this.game.ball.angle < 90 || this.game.ball.angle > 270)) {
               // Only ball modes 2-5 lead to a save attempt.
               if (this.game.ball.mode == 2 || this.game.ball.mode == 3 || this.game.ball.mode == 4 || this.game.ball.mode == 5) {
                  // The away keeper marks a mode 4 ball within 100 px as a shot on goal.
                  if (this.team == 1 && this.game.ball.mode == 4 && this.distanceToBall < 100) {
                     this.game.shotOnGoal = true;
                  }

                  this.trySave();
               }
            } else {
               // Follows the ball's y at 2 px per update, with 2 px of slack.
               if (this.game.ball.y < this.posY - 2) {
                  this.posY -= 2;
                  this.isMoving = true;
               } else if (this.game.ball.y > this.posY + 2) {
                  this.posY += 2;
                  this.isMoving = true;
               }

               // A ball in mode 0 or 1 within 48 px is claimed with mode -2; shotDirection comes
               // from the ball's y offset, with 10 px each way counted as centre.
               if (this.distanceToBall < 48 && !this.isOwner && (this.game.ball.mode == 0 || this.game.ball.mode == 1)) {
                  int offsetY = this.game.ball.y - this.posY;
                  if (offsetY > 10) {
                     this.shotDirection = 2;
                  } else if (offsetY < -10) {
                     this.shotDirection = 0;
                  } else {
                     this.shotDirection = 1;
                  }

                  if (this.team == 0) {
                     this.tryToSteal(-2);
                  } else {
                     this.tryToSteal(-2);
                  }

                  this.passFlag = 1;
                  this.isMoving = false;
                  this.lastKickTime = System.currentTimeMillis();
               }
            }
         }

         // Outside training, the home keeper returns to state 0 once drawX passes 230 and the away
         // keeper once it is below 538.
         if (!this.game.trainingMode && (this.team == 0 && this.game.ball.drawX > 230 || this.team == 1 && this.game.ball.drawX < 538)) {
            this.state = 0;
         }
         break;
      case 2:
         // Deflection: hitDirection at tolerance 5 picks the side, and facing 0 or 2 also moves
         // the keeper 6 px toward smaller or larger y.
         switch(Geometry.hitDirection(this.posX, this.posY, this.game.ball.drawX, this.game.ball.drawY, 5)) {
         case 1:
            this.facing = 0;
            this.posY -= 6;
            break;
         case 2:
            this.facing = 2;
            this.posY += 6;
            break;
         default:
            this.facing = 1;
            break;
         }

         ++this.waitFrames;
         int recoverFrame;
         if (this.team == 0) {
            recoverFrame = 7;
         } else {
            recoverFrame = 6;
         }

         // Deflection ends at sprite frame 7 for home and 6 for away, returning to watch state 1.
         if (this.sprite.frameCursor == recoverFrame) {
            this.state = 1;
            this.waitFrames = 0;
         }
         break;
      case 3:
         if (this.game.trainingMode) {
            this.animState = 3;
            return;
         }

         // The keeper releases after the fire key or after 2000 ms of holding; without
         // isControlled only the timer applies.
         if (this.isControlled) {
            if (GameCanvas.keyStates[11] > 0) {
               GameCanvas.keyStates[11] = -1;
               this.state = 4;
               this.throwFrames = 0;
            }

            if (System.currentTimeMillis() - this.lastKickTime > 2000L) {
               this.state = 4;
               this.throwFrames = 0;
            }
         } else if (System.currentTimeMillis() - this.lastKickTime > 2000L) {
            this.state = 4;
            this.throwFrames = 0;
         }

         // While held the ball sits 7 px in front of the keeper (posX + 7 home, posX - 7 away) at
         // height 12, reset every update; a home keeper at (40, 90) puts it at (47, 90), drawn at
         // y 78.
         this.game.ball.mode = 0;
         this.game.ball.frame = 4;
         this.game.ball.x = this.posX + 7 - 14 * this.team;
         this.game.ball.y = this.posY;
         this.game.ball.height = 12;
         this.game.ball.drawX = this.game.ball.x;
         this.game.ball.drawY = this.game.ball.y - this.game.ball.height;
         break;
      case 4:
         ++this.throwFrames;
         // The throw leaves at sprite frame 4: home asks onPass(1) for a target and switches
         // player, away uses cpuPass and caps passPower at 20.
         if (this.sprite.frameCursor == 4) {
            if (this.team == 0) {
               this.game.onPass(1);
               this.game.switchPlayer(1);
            } else {
               this.game.cpuPass(this.side, 0);
               if (this.game.passPower >= 20) {
                  this.game.passPower = 20;
               }
            }

            this.game.ball.mode = 6;
            this.game.ball.kick(this.game.passPower, this.game.passAngle);
            this.hasBall = false;
            this.game.keeperHolding = false;
            this.state = 0;
            this.isPassing = false;
            this.throwFrames = 0;
         }
         break;
      case 5:
         // The punt fires on the fifth update: angle 0 for home and 180 for away, speed 50 plus
         // random(10), ball mode 7.
         ++this.puntFrames;
         if (this.puntFrames > 4) {
            if (this.team == 0) {
               this.game.shotAngle = 0;
            } else {
               this.game.shotAngle = 180;
            }

            this.game.shotSpeed = 50 + Bomb_Item_Manager.random(10);
            this.game.ball.mode = 7;
            this.game.ball.kick(this.game.shotSpeed, this.game.shotAngle);
            this.hasBall = false;
            this.state = 0;
            this.puntFrames = 0;
            if (this.team == 0) {
               this.game.switchPlayer(2);
            }
         }
         break;
      case 6:
         // Training hold: no branch here leaves state 6.
         this.state = 6;
         break;
      default:
         break;
      }

      // These clamps run after every state, so a keeper stays between y 60 and 120.
      if (this.posY > 120) {
         this.posY = 120;
         this.isMoving = false;
      }

      if (this.posY < 60) {
         this.posY = 60;
         this.isMoving = false;
      }

      if (this.isMoving && !this.isOwner) {
         if (!this.hasBall) {
            this.animState = 0;
         } else {
            this.animState = 8;
         }

         // frameCount % 4 / 2 gives 0, 0, 1, 1, so the walk pose changes every 2 frames.
         this.animFrame = this.game.frameCount % 4 / 2;
      } else if (this.isOwner) {
         if (this.sprite.frameCursor >= 3) {
            // Catch frame 3 stops the ball; in mode 6 it also clears ball, kick, charge and state
            // on every player of both teams and resets key 6.
            if (this.sprite.frameCursor == 3) {
               if (GameCanvas.gameMode == 6) {
                  for(int i = 0; i < 6; ++i) {
                     this.game.homeTeam[i].hasBall = false;
                     this.game.homeTeam[i].isKicking = false;
                     if (this.game.homeTeam[i].isPowerShot) {
                        this.game.homeTeam[i].isPowerShot = false;
                        this.game.homeTeam[i].isChargeReleased = false;
                        this.game.homeTeam[i].sprite.frameCursor = 0;
                     }

                     GameCanvas.keyStates[6] = -1;
                     this.game.homeTeam[i].sprite.state = 0;
                     this.game.awayTeam[i].hasBall = false;
                     this.game.awayTeam[i].isKicking = false;
                     this.game.homeTeam[i].state = 0;
                     this.game.awayTeam[i].state = 0;
                  }

                  this.game.chargeDisplay = 0;
               }

               this.game.ball.speed = 0;
               this.game.ball.mode = 0;
               this.game.specialFreeze = 0;
            } else if (this.sprite.frameCursor == 7) {
               this.isOwner = false;
               this.passFlag = 0;
               this.hasBall = true;
               if (this.team == 0) {
                  if (GameCanvas.gameMode == 6) {
                     for(byte i = 0; i < 6; ++i) {
                        this.game.homeTeam[i].isControlled = false;
                     }
                  }

                  this.isControlled = true;
                  this.game.awayInPossession = false;
                  this.game.controlledPlayer = this.side;
               } else {
                  this.game.awayInPossession = true;
               }

               this.lastKickTime = System.currentTimeMillis();
               this.game.chargeStarted = false;
               this.state = 3;
            }
         }

         this.animState = 7;
         this.animFrame = 1;
      } else if (this.recoverTimer > 0) {
         ++this.recoverTimer;
         this.animState = 6;
         // In mode 7 the pickup waits while the sprite is on frame 0.
         if (this.sprite.frameCursor == 0 && GameCanvas.gameMode == 7) {
            return;
         }

         // At frame 11 the keeper takes the ball and enters hold state 3.
         if (this.sprite.frameCursor == 11) {
            this.hasBall = true;
            this.recoverTimer = 0;
            if (this.team == 0) {
               // Outside mode 6 a home keeper returns before the shared hand-over, so its state
               // does not become 3; in training stage 6 or later it first gives the ball to
               // training player 0.
               if (GameCanvas.gameMode != 6) {
                  if (this.game.trainingStage > 5) {
                     this.game.trainingPlayers[5].hasBall = false;
                     this.game.trainingPlayers[5].state = 1;
                     this.game.trainingPlayers[0].hasBall = true;
                     this.game.trainingPlayers[0].isControlled = true;
                  }

                  return;
               }

               for(byte i = 0; i < 6; ++i) {
                  this.game.homeTeam[i].isControlled = false;
               }

               this.isControlled = true;
               this.game.awayInPossession = false;
               this.game.controlledPlayer = this.side;
            } else {
               this.game.awayInPossession = true;
            }

            this.game.ball.mode = 0;
            this.game.chargeStarted = false;
            this.state = 3;
         }
      } else if (this.throwFrames > 0) {
         this.animState = 4;
         this.animFrame = 2 + this.throwFrames / 3;
      } else if (this.puntFrames > 0) {
         this.animState = 5;
         this.animFrame = 5 - this.throwFrames / 3;
      } else if (this.state == 2) {
         if (this.facing == 0) {
            this.animState = 2;
            this.animFrame = 0;
         } else if (this.facing == 2) {
            this.animState = 2;
            this.animFrame = 0;
         } else {
            this.animState = 2;
            this.animFrame = 0;
         }
      } else if (this.state == 3) {
         this.animState = 3;
         this.animFrame = 2;
      } else {
         this.animState = 0;
      }

   }

   /**
    * Turns the key states into movement, passes, charged kicks, tackles and jumps for the
    * controlled home player. It sets direction, flags and timers only; update() moves and
    * animates.
    */
   void handleInput() {
      this.game.controlledPlayer = this.side;
      // In mode 6, while the away keeper holds or owns the ball, the player walks to table B and
      // keys are ignored.
      if (GameCanvas.gameMode == 6 && (this.game.awayTeam[0].hasBall || this.game.awayTeam[0].isOwner)) {
         this.moveTo(zoneTableB[this.side * 2], zoneTableB[this.side * 2 + 1]);
         return;
      }

      // Input waits while a released power or special kick (sequence 24 or 25) is still playing.
      if (this.team == 0 && this.isChargeReleased && (this.sprite.requestedSequence == 24 | this.sprite.requestedSequence == 25)) {
         return;
      }

      // Moving is the default; the direction-key block clears it when no direction key is down.
      if (!this.game.kickoff) {
         this.isMoving = true;
      }

      if (GameCanvas.gameMode == 6 && (this.game.awayScored || this.game.homeScored)) {
         this.isMoving = false;
         return;
      }

      if (this.isTackling) {
         return;
      }

      // Keys 11 and 18 are consumed after one use. The pass plays the isPassing animation, and
      // update() releases the ball from it.
      if (!this.isKicking && (GameCanvas.keyStates[11] > 0 || GameCanvas.keyStates[18] > 0)) {
         // A pass drops hasBall at once; update() releases the ball later at the pass animation's
         // kick frame, using the target set here by onPass or trainingPass.
         if (this.hasBall) {
            this.isMoving = false;
            this.hasBall = false;
            this.isPassing = true;
            this.hasKickPending = true;
            this.game.lastKicker = this.side;
            this.frameCounter = 0;
            this.sprite.frameCursor = 0;
            // In mode 7 the receivers are fixed by training stage and step; stage 8 step 8, for
            // example, calls trainingPass(0, 2).
            if (GameCanvas.gameMode == 7) {
               if (this.game.trainingStage == 1) {
                  this.game.trainingPass(0, 1);
               } else if (this.game.trainingStage == 8) {
                  switch(this.game.trainingStep) {
                  case 8:
                     this.game.trainingPass(0, 2);
                     break;
                  case 9:
                     this.game.trainingPass(2, 3);
                     break;
                  case 10:
                     this.game.trainingPass(3, 1);
                     break;
                  default:
                     break;
                  }
               } else {
                  this.game.passTarget = -1;
               }
            } else {
               this.game.onPass(-1);
            }

            this.game.kickoff = false;
         } else if (GameCanvas.gameMode == 6) {
            this.game.switchPlayer(-1);
         } else {
            this.isMoving = false;
         }

         GameCanvas.keyStates[11] = -1;
         GameCanvas.keyStates[18] = -1;
      } else if (GameCanvas.keyStates[6] > 0 && !this.game.kickoff) {
         if (this.hasBall) {
            this.isChargeReleased = false;
            this.isMoving = false;
            this.isKicking = true;
            this.hasKickPending = true;
            // chargeStarted makes the setup run once per charge: it records the start time, kicker
            // and shooter, speed 5 and the angle for the current facing.
            if (!this.game.chargeStarted) {
               this.sprite.frameCursor = 0;
               this.sprite.update();
               this.frameCounter = 0;
               this.game.chargeStarted = true;
               this.game.chargeStartTime = System.currentTimeMillis();
               this.game.lastKicker = this.side;
               this.game.shooter = this.side;
               this.game.shotSpeed = 5;
               this.game.shotAngle = GameCanvas.directionAngles[this.direction];
               this.isHighBall = true;
            }

            // Every level below is chosen from the time since the charge began, so a longer hold
            // reaches a higher level.
            long elapsed = System.currentTimeMillis() - this.game.chargeStartTime;
            // An isSpeedBoosted player cannot hold a charge; the key is released at once.
            if (this.isSpeedBoosted) {
               GameCanvas.keyStates[6] = -1;
            }

            // The first 300 ms never count as a power shot; after that a gauge at powerCost or
            // more marks it.
            if (elapsed < 300L) {
               this.isPowerShot = false;
               this.game.chargeDisplay = 0;
            } else if (this.game.powerGauge >= this.game.powerCost) {
               this.isPowerShot = true;
               GameCanvas.skillActive = true;
            }

            // Below powerCost only a plain kick is possible, fired after 400 ms.
            if (this.game.powerGauge < this.game.powerCost) {
               this.kickWindow = 400L;
            } else if (this.game.powerGauge < this.game.powerFull) {
               if (elapsed <= 400L) {
                  this.isPlainKick = true;
               } else if (elapsed < 500L) {
                  this.isPlainKick = false;
                  this.powerLevel = 1;
                  if (this.side != 1 && this.side != 3) {
                     this.game.shotPower = 1;
                  }

                  this.game.chargeEffect.requestSequence(3);
                  this.game.chargeEffect.frameDelay = 1;
                  this.game.chargeEffect.frameCursor = 0;
                  this.game.chargeEffectVisible = true;
               }

               this.kickWindow = 1000L;
            } else {
               // A full gauge adds level 2 in the 1101-1199 ms window for sides 2 and 5, and for
               // side 4 when superUnlocked, in training or in stage 5, else side 4 stays at 1. The
               // windows are open, so a call at exactly 500 or 1100 ms matches none.
               if (elapsed > 400L && elapsed < 500L) {
                  this.isPlainKick = false;
                  this.powerLevel = 1;
                  if (this.side != 1 && this.side != 3) {
                     this.game.shotPower = 1;
                  }

                  this.game.chargeEffect.requestSequence(3);
                  this.game.chargeEffect.frameDelay = 1;
                  this.game.chargeEffect.frameCursor = 0;
                  this.game.chargeEffectVisible = true;
               } else if (elapsed > 500L && elapsed < 1100L && this.side == 2) {
                  this.game.viewX -= 2;
               } else if (elapsed > 1100L && elapsed < 1200L && (this.side == 2 || this.side == 5)) {
                  this.powerLevel = 2;
                  this.game.shotPower = 2;
                  this.game.chargeEffect.requestSequence(3);
                  this.game.chargeEffect.frameDelay = 1;
                  this.game.chargeEffect.frameCursor = 0;
                  this.game.chargeEffectVisible = true;
                  GameCanvas.skillActive = true;
               } else if (elapsed > 1100L && elapsed < 1200L && this.side == 4) {
                  if (this.game.superUnlocked) {
                     this.powerLevel = 2;
                  } else if (!this.game.trainingMode && this.game.stage != 5) {
                     this.powerLevel = 1;
                  } else {
                     this.powerLevel = 2;
                  }

                  this.game.shotPower = (byte)this.powerLevel;
                  this.game.chargeEffect.requestSequence(3);
                  this.game.chargeEffect.frameDelay = 1;
                  this.game.chargeEffect.frameCursor = 0;
                  this.game.chargeEffectVisible = true;
                  GameCanvas.skillActive = true;
               }

               // Full-gauge windows are 1500 ms, except 1000 ms for sides 1 and 3 and for side 4
               // when it is held to level 1; so side 4 without superUnlocked, outside training and
               // stage 5, fires past 1000 ms.
               if (this.side != 1 && this.side != 3) {
                  if (this.side == 4 && !this.game.superUnlocked) {
                     if (!this.game.trainingMode && this.game.stage != 5) {
                        this.kickWindow = 1000L;
                     } else {
                        this.kickWindow = 1500L;
                     }
                  } else {
                     this.kickWindow = 1500L;
                  }
               } else {
                  this.kickWindow = 1000L;
               }
            }

            // When the charge effect's sequence 3 reaches frame 3 it moves to sequence 4, and
            // chargeEffectVisible is cleared.
            if (this.game.chargeEffect.requestedSequence == 3 && this.game.chargeEffect.frameCursor == 3) {
               this.game.chargeEffect.requestSequence(4);
               this.game.chargeEffect.frameDelay = 1;
               this.game.chargeEffect.frameCursor = 0;
               this.game.chargeEffectVisible = false;
               GameCanvas.skillActive = true;
            }

            // Setting key 6 to -1 sends the next handleInput call into the release branch below, so
            // a charge held past kickWindow fires by itself. For example, a full gauge on side 2
            // shoots at about 1500 ms.
            if (elapsed > this.kickWindow) {
               GameCanvas.keyStates[6] = -1;
            }
         } else if (this.side != 1 && this.side != 3) {
            if (this.cooldown < 0) {
               this.isTackling = true;
               this.frameCounter = 0;
               this.cooldown = COOLDOWN_FRAMES;
            }
         } else {
            this.isChargeReleased = false;
            this.isMoving = false;
            // The first call only starts the jump timer; levels are judged on later calls.
            if (!this.game.jumpCharging) {
               this.sprite.frameCursor = 0;
               this.sprite.update();
               this.frameCounter = 0;
               this.game.jumpCharging = true;
               this.game.chargeStartTime = System.currentTimeMillis();
            } else {
               long elapsed = System.currentTimeMillis() - this.game.chargeStartTime;
               if (this.isSpeedBoosted) {
                  GameCanvas.keyStates[6] = -1;
               }

               // Below powerCost, no jump is possible; the key starts the ordinary isTackling
               // action, still gated by cooldown.
               if (this.game.powerGauge < this.game.powerCost) {
                  if (this.cooldown < 0) {
                     this.isTackling = true;
                     this.isWaiting = true;
                     this.frameCounter = 0;
                     this.cooldown = COOLDOWN_FRAMES;
                  }
               } else if (this.game.powerGauge >= this.game.powerCost) {
                  // Jump charge: up to 300 ms it waits, 301-400 ms marks isPowerShot, and 401-499
                  // ms starts the jump with powerLevel 1 and the charge effect; a release before
                  // the jump starts still counts as waiting.
                  if (elapsed <= 300L) {
                     this.isWaiting = true;
                  } else if (elapsed <= 400L) {
                     this.isPowerShot = true;
                     GameCanvas.skillActive = true;
                  } else if (elapsed > 400L && elapsed < 500L) {
                     this.isJumping = true;
                     this.animState = 19;
                     this.isWaiting = false;
                     this.powerLevel = 1;
                     this.sprite.frameCursor = 0;
                     this.game.chargeEffect.requestSequence(3);
                     this.game.chargeEffect.frameDelay = 1;
                     this.game.chargeEffect.frameCursor = 0;
                     this.game.chargeEffectVisible = true;
                     GameCanvas.skillActive = true;
                     // The skill sprite follows the heading: sequence 6 for directions 1-3 and 5
                     // for 5-7; 0 and 4 keep the current one.
                     switch(this.direction) {
                     case 1:
                     case 2:
                     case 3:
                        this.skillSprite.requestSequence(6);
                        break;
                     case 5:
                     case 6:
                     case 7:
                        this.skillSprite.requestSequence(5);
                        break;
                     default:
                        break;
                     }
                  }

                  // A jump charge fires by itself past 800 ms.
                  this.kickWindow = 800L;
                  if (elapsed > this.kickWindow) {
                     GameCanvas.keyStates[6] = -1;
                  }
               }
            }
         }
      } else if (GameCanvas.keyStates[6] < 0 && !this.game.kickoff) {
         this.isMoving = false;
         if (this.hasBall) {
            // A kick always faces +x; powerLevel is recorded as game.lastShotPower.
            this.direction = 6;
            this.game.lastShotPower = this.powerLevel;
            if (this.side != 1 && this.side != 3) {
               // For sides other than 1 and 3, a release on sprite frame 0 or 1 becomes a plain
               // kick; from frame 2 up to shootFrame, level 1 pays powerCost and level 2 starts
               // the special shot. Later frames pay nothing.
               if (this.sprite.frameCursor < 2) {
                  this.isPlainKick = true;
               } else if (this.sprite.frameCursor < this.shootFrame + 1) {
                  if (this.powerLevel == 1) {
                     if (!this.game.infinitePower) {
                        this.game.powerGauge -= this.game.powerCost;
                     }
                  } else if (this.powerLevel == 2) {
                     // A special shot starts the side's cutscene (sides 2, 4 and 5 map to 0, 1 and
                     // 2), freezes sprite updates with specialFreeze 1, shows the banner and
                     // empties the gauge unless infinitePower is set.
                     this.game.specialShooter = this.side;
                     switch(this.side) {
                     case 2:
                        this.game.specialCutscene.start(0);
                        break;
                     case 4:
                        this.game.specialCutscene.start(1);
                        break;
                     case 5:
                        this.game.specialCutscene.start(2);
                        break;
                     default:
                        break;
                     }

                     this.game.specialFreeze = 1;
                     this.game.skillBanner.show(this.side);
                     this.game.shotOnGoal = false;
                     if (!this.game.infinitePower) {
                        this.game.powerGauge = 0;
                     }
                  }
               }

               this.isPowerShot = false;
               this.game.chargeDisplay = 0;
               this.isChargeReleased = true;
               this.sprite.state = 0;
            } else {
               // Sides 1 and 3 pay powerCost for any release that is not a plain kick.
               if (!this.isPlainKick && !this.game.infinitePower) {
                  this.game.powerGauge -= this.game.powerCost;
               }

               this.isPowerShot = false;
               this.game.chargeDisplay = 0;
               this.isChargeReleased = true;
               this.sprite.state = 0;
            }
         } else if (this.side == 1 || this.side == 3) {
            // Without the ball, sides 1 and 3 released while still waiting (isWaiting) fall back
            // to the cooldown-gated isTackling action. A jump that has already started is paid for
            // instead.
            if (this.isWaiting) {
               if (this.cooldown < 0) {
                  this.isTackling = true;
                  this.frameCounter = 0;
                  this.cooldown = COOLDOWN_FRAMES;
               }
            } else if (!this.game.infinitePower) {
               this.game.powerGauge -= this.game.powerCost;
            }

            this.isPowerShot = false;
            this.game.chargeDisplay = 0;
            this.isChargeReleased = true;
            this.game.jumpCharging = false;
            this.sprite.state = 0;
         }
      } else if (!this.isDribbling && !this.isTackling && !this.isKicking && !this.isFalling && !this.isPassing && !this.game.kickoff && this.game.ball.mode != 6 && this.game.ball.mode != 2 && this.game.ball.mode != 3) {
         // Keys are checked in this order and the first one held wins: 7 gives 3, 9 gives 5, 13
         // gives 1, 15 gives 7, 4 or 10 give 2, 5 or 12 give 6, 2 or 8 give 4, 3 or 14 give 0.
         if (GameCanvas.keyStates[7] > 0) {
            this.previousDirection = this.direction;
            this.direction = 3;
         } else if (GameCanvas.keyStates[9] > 0) {
            this.previousDirection = this.direction;
            this.direction = 5;
         } else if (GameCanvas.keyStates[13] > 0) {
            this.previousDirection = this.direction;
            this.direction = 1;
         } else if (GameCanvas.keyStates[15] > 0) {
            this.previousDirection = this.direction;
            this.direction = 7;
         } else if (GameCanvas.keyStates[4] > 0) {
            this.previousDirection = this.direction;
            this.direction = 2;
         } else if (GameCanvas.keyStates[10] > 0) {
            this.previousDirection = this.direction;
            this.direction = 2;
         } else if (GameCanvas.keyStates[5] > 0) {
            this.previousDirection = this.direction;
            this.direction = 6;
         } else if (GameCanvas.keyStates[12] > 0) {
            this.previousDirection = this.direction;
            this.direction = 6;
         } else if (GameCanvas.keyStates[2] > 0) {
            this.previousDirection = this.direction;
            this.direction = 4;
         } else if (GameCanvas.keyStates[8] > 0) {
            this.previousDirection = this.direction;
            this.direction = 4;
         } else if (GameCanvas.keyStates[3] > 0) {
            this.previousDirection = this.direction;
            this.direction = 0;
         } else if (GameCanvas.keyStates[14] > 0) {
            this.previousDirection = this.direction;
            this.direction = 0;
         } else {
            this.isMoving = false;
         }
      }

      // Counts only calls spent idle with the ball; any other call resets it.
      if (this.animState == 0 && this.hasBall) {
         ++this.ballOwnedFrames;
      } else {
         this.ballOwnedFrames = 0;
      }

      // The controlled player's off-screen marker is refreshed once per input call.
      this.updateMarker();
   }

   /**
    * Places the player for a kickoff after clearing its flags; the team in possession uses table C
    * and the other table D, with away x mirrored.
    */
   void resetPosition() {
      this.clearFlags();
      if (this.team == 0) {
         if (this.game.awayInPossession) {
            this.posX = zoneTableD[this.side * 2];
            this.posY = zoneTableD[this.side * 2 + 1];
         } else {
            this.posX = zoneTableC[this.side * 2];
            this.posY = zoneTableC[this.side * 2 + 1];
         }

         this.direction = 6;
         // Home side 4 always becomes the input player; when home has the ball it also takes it
         // facing +y while side 5 faces -y. The away block below does the same for its sides 4 and
         // 5.
         if (this.side == 4) {
            this.isControlled = true;
         }

         if (!this.game.awayInPossession) {
            if (this.side == 4) {
               this.hasBall = true;
               this.direction = 0;
            } else if (this.side == 5) {
               this.direction = 4;
            }
         }
      } else if (this.team == 1) {
         if (this.game.awayInPossession) {
            this.posX = FIELD_WIDTH - zoneTableC[this.side * 2];
            this.posY = zoneTableC[this.side * 2 + 1];
         } else {
            this.posX = FIELD_WIDTH - zoneTableD[this.side * 2];
            this.posY = zoneTableD[this.side * 2 + 1];
         }

         this.direction = 2;
         if (this.game.awayInPossession) {
            if (this.side == 4) {
               this.hasBall = true;
               this.direction = 0;
            } else if (this.side == 5) {
               this.direction = 4;
            }
         }
      }

      if (this.roleType == 0) {
         this.animState = 0;
         this.state = 0;
      }

   }

   /**
    * Off-screen marker: a player more than 10 px left of the view, or within 20 px of the right
    * edge, is hidden. Its marker goes at x 0 (markerSide 1) or screenWidth - 26 (markerSide 2),
    * with y 40 px above it, clamped to 0..426. A visible player keeps its previous marker values.
    */
   void updateMarker() {
      this.isVisible = true;
      if (this.posX - this.game.viewX < -10) {
         this.isVisible = false;
         this.markerSide = 1;
         this.markerX = 0;
         // The marker sits 40 px above the player and is clamped: a player at screen y 30 gives
         // -10, stored as 0.
         this.markerY = this.posY - this.game.viewY - 40;
         if (this.markerY < 0) {
            this.markerY = 0;
         } else if (this.markerY > 426) {
            this.markerY = 426;
         }
      } else if (this.posX - this.game.viewX > GameCanvas.screenWidth - 20) {
         this.isVisible = false;
         this.markerSide = 2;
         this.markerX = GameCanvas.screenWidth - 26;
         this.markerY = this.posY - this.game.viewY - 40;
         if (this.markerY < 0) {
            this.markerY = 0;
         } else if (this.markerY > 426) {
            this.markerY = 426;
         }
      }

   }

   /**
    * Stands 25 px from the ball along x: at ball x - 25 for home and x + 25 for away.
    */
   void moveBehindBall() {
      if (this.team == 0) {
         this.moveTo(this.game.ball.x - 25, this.game.ball.y);
      } else {
         this.moveTo(this.game.ball.x + 25, this.game.ball.y);
      }

   }

   /**
    * Returns the player to a neutral state; sprite must already be set, since it is reset too.
    */
   void clearFlags() {
      this.isOwner = false;
      this.isFalling = false;
      this.isDribbling = false;
      this.isTackling = false;
      this.isPassing = false;
      this.isKicking = false;
      this.isMoving = false;
      this.hasBall = false;
      this.isControlled = false;
      this.isInRange = false;
      this.isPressing = false;
      this.hasOpenShot = false;
      this.height = 0;
      this.state = 0;
      this.animState = 0;
      // The idle pose frame equals the direction, as update() also uses for idle.
      this.animFrame = this.direction;
      this.passFlag = 0;
      this.stepCounter = 0;
      this.fallFrames = 0;
      this.sprite.state = 0;
      this.sprite.frameCursor = 0;
   }

   /**
    * This does nothing while any skill is active or the player is already tackling. Within 40 px,
    * with cooldown expired, it starts isTackling.
    */
   void moveToBall() {
      if (!GameCanvas.skillActive) {
         if (!this.isTackling) {
            this.moveTo(this.game.ball.x, this.game.ball.y);
            if (this.distanceToBall < 40 && this.cooldown < 0 && !GameCanvas.skillActive) {
               this.isTackling = true;
               this.frameCounter = 0;
               this.cooldown = COOLDOWN_FRAMES;
            }
         }

      }
   }

   /**
    * Walks carriers aside to fixed spots: side 2 to (200, 128), sides 1 and 4 to (150, 96), sides
    * 3 and 5 to (130, 160). Side 2 also passes in the same call, type 0 with an open shot and 1
    * otherwise; side 0 does nothing.
    */
   void moveToSide() {
      if (this.side == 2) {
         this.moveTo(200, 128);
         if (this.hasOpenShot) {
            this.game.cpuPass(this.side, 0);
         } else {
            this.game.cpuPass(this.side, 1);
         }
      } else if (this.side == 4 || this.side == 1) {
         this.moveTo(150, 96);
      } else if (this.side == 5 || this.side == 3) {
         this.moveTo(130, 160);
      }

   }

   /**
    * Only sides 4 and 5 move. Away players go to fixed spots; home players pick one by the ball's
    * y band.
    */
   void moveToGoal() {
      if (this.team == 1) {
         if (this.side == 4) {
            this.moveTo(160, 96);
         }

         if (this.side == 5) {
            this.moveTo(160, 192);
         }
      } else if (this.game.ball.y <= 70) {
         if (this.side == 4) {
            this.moveTo(590, 120);
         }

         if (this.side == 5) {
            this.moveTo(580, 200);
         }
      } else if (this.game.ball.y > 186) {
         if (this.side == 4) {
            this.moveTo(610, 100);
         }

         if (this.side == 5) {
            this.moveTo(590, 180);
         }
      } else if (this.game.ball.y <= 128) {
         if (this.side == 4) {
            this.moveTo(620, 65);
         }

         if (this.side == 5) {
            this.moveTo(590, 180);
         }
      } else {
         if (this.side == 4) {
            this.moveTo(580, 100);
         }

         if (this.side == 5) {
            this.moveTo(620, 190);
         }
      }

   }

   /**
    * Takes a spot 70 px across the ball in y, toward the other half of y 128: ball y 128 or more
    * gives y - 70, else y + 70. Home sides 1 and 3 stand 30 px ahead in x, every other player 30
    * px behind; ball (400, 150) sends home side 2 to (370, 80).
    */
   void moveAroundBall() {
      if (this.team == 0) {
         if (this.side != 1 && this.side != 3) {
            if (this.game.ball.y >= 128) {
               this.moveTo(this.game.ball.x - 30, this.game.ball.y - 70);
            } else {
               this.moveTo(this.game.ball.x - 30, this.game.ball.y + 70);
            }
         } else if (this.game.ball.y >= 128) {
            this.moveTo(this.game.ball.x + 30, this.game.ball.y - 70);
         } else {
            this.moveTo(this.game.ball.x + 30, this.game.ball.y + 70);
         }
      } else if (this.game.ball.y >= 128) {
         this.moveTo(this.game.ball.x - 30, this.game.ball.y - 70);
      } else {
         this.moveTo(this.game.ball.x - 30, this.game.ball.y + 70);
      }

   }

   void update() {
      // State 20 freezes the player completely: no input, AI, clamping, carry or cooldown. State
      // 21 runs handleInput first, so a controlled home player may handle input twice in one
      // update.
      if (this.state == 20) {
         return;
      }

      if (this.state == 21) {
         this.handleInput();
      }

      // A fall shows pose min(fallFrames / 3, 1) within the player's direction: direction 3 after
      // 4 fall updates gives animFrame 1 + 6 = 7. It ends on the sprite's last frame.
      if (this.isFalling) {
         this.animState = 11;
         this.animFrame = this.fallFrames / 3;
         if (this.animFrame > 1) {
            this.animFrame = 1;
         }

         this.animFrame += this.direction * 2;
         ++this.fallFrames;
         if (this.team == 0 && this.sprite.frameCursor >= this.sprite.frameTotal - 1) {
            this.isFalling = false;
         } else if (this.team == 1 && this.sprite.frameCursor >= this.sprite.frameTotal - 1) {
            this.isFalling = false;
         }
      }

      // Only the home outfield player marked isControlled reads input. Everyone else runs AI or
      // keeper logic, and none of it runs during kickoff.
      if (this.team == 0 && this.isControlled && this.side != 0) {
         this.handleInput();
      } else if (!this.game.kickoff) {
         if (this.roleType == 0) {
            this.updateKeeper();
         } else {
            this.updateAI();
         }
      }

      // A carrier is kept inside 100 - y/3 - 5 and 660 + y/3 - 5 in x and 10..241 in y; at y 90
      // that is x 65..685.
      if (this.hasBall) {
         if (this.posX <= 100 - this.posY / 3 - 5) {
            this.posX = 100 - this.posY / 3 - 5;
         }

         if (this.posX >= 660 + this.posY / 3 - 5) {
            this.posX = 660 + this.posY / 3 - 5;
         }

         if (this.posY <= 10) {
            this.posY = 10;
         }

         if (this.posY >= 241) {
            this.posY = 241;
         }
      } else {
         // Others get 80 - y/3 and 680 + y/3 in x and 0..251 in y; at y 90 that is x 50..710, and
         // x exactly 800 is exempt from the right limit.
         if (this.posX <= 80 - this.posY / 3) {
            this.posX = 80 - this.posY / 3;
         } else if (this.posX != 800 && this.posX >= 680 + this.posY / 3) {
            this.posX = 680 + this.posY / 3;
         }

         if (this.posY <= 0) {
            this.posY = 0;
         } else if (this.posY >= 251) {
            this.posY = 251;
         }
      }

      this.distanceToBall = this.game.ball.distance(this.posX, this.posY, this.game.ball.x, this.game.ball.y);
      // Keepers stop here: no step, animation, ball carry, pickup or cooldown tick in update();
      // updateKeeper handles their ball.
      if (this.roleType == 0) {
         return;
      }

      // Movement runs only when no pass, kick, fall, slide or jump animation is active; those have
      // their own branches below.
      if (!this.isPassing && !this.isKicking && !this.isFalling && !this.isSliding && !this.isJumping) {
         if (!this.isMoving && !this.isDribbling && !this.isTackling) {
            this.animState = 0;
            this.animFrame = this.direction;
         } else {
            int dx = 0;
            int dy = 0;
            if (this.isDribbling) {
               this.animState = 9;
               this.animFrame = this.direction;
               ++this.frameCounter;
               if (this.frameCounter < speedTable[this.game.difficulty]) {
                  this.height += 2;
               } else {
                  this.height -= 2;
               }

               if (this.height == 0) {
                  this.isDribbling = false;
               }
            } else if (this.isTackling) {
               this.animState = 10;
               this.animFrame = this.direction;
               if (this.animFrame < 0) {
                  this.animFrame += 8;
               }

               ++this.frameCounter;
               // isTackling ends when the sprite reaches frame 7 for the home side or frame 6 for
               // the away side. The home side also clears jumpCharging.
               if (this.team == 0 && this.sprite.frameCursor == 7) {
                  this.isTackling = false;
                  this.game.jumpCharging = false;
               } else if (this.team == 1 && this.sprite.frameCursor == 6) {
                  this.isTackling = false;
               }
            } else {
               // Running frame: frameCount % 8 / 2 steps through 0-3, each for 2 frames.
               this.wasRunning = true;
               this.animState = (byte)(1 + this.direction);
               this.animFrame = this.game.frameCount % 8 / 2;
            }

            // The home step is 5 px straight and 4 px diagonal; the away step is 3 px both ways.
            // isSpeedBoosted doubles either.
            if (this.team == 0) {
               if (this.direction == 2) {
                  dx = -5;
               } else if (this.direction == 6) {
                  dx = 5;
               } else if (this.direction == 4) {
                  dy = -5;
               } else if (this.direction == 0) {
                  dy = 5;
               } else if (this.direction == 5) {
                  dx = 4;
                  dy = -4;
               } else if (this.direction == 7) {
                  dx = 4;
                  dy = 4;
               } else if (this.direction == 3) {
                  dx = -4;
                  dy = -4;
               } else if (this.direction == 1) {
                  dx = -4;
                  dy = 4;
               }
            } else if (this.direction == 2) {
               dx = -3;
            } else if (this.direction == 6) {
               dx = 3;
            } else if (this.direction == 4) {
               dy = -3;
            } else if (this.direction == 0) {
               dy = 3;
            } else if (this.direction == 5) {
               dx = 3;
               dy = -3;
            } else if (this.direction == 7) {
               dx = 3;
               dy = 3;
            } else if (this.direction == 3) {
               dx = -3;
               dy = -3;
            } else if (this.direction == 1) {
               dx = -3;
               dy = 3;
            }

            // A boosted player turns the skill sprite with its heading each step, as the jump
            // start does.
            if (this.isSpeedBoosted) {
               switch(this.direction) {
               case 1:
               case 2:
               case 3:
                  this.skillSprite.requestSequence(6);
                  break;
               case 5:
               case 6:
               case 7:
                  this.skillSprite.requestSequence(5);
                  break;
               default:
                  break;
               }
            }

            // A boosted home diagonal step is therefore 8 px on each axis.
            if (this.isSpeedBoosted) {
               this.posX += dx * 2;
               this.posY += dy * 2;
            } else {
               this.posX += dx;
               this.posY += dy;
            }

            // A carrier's step is copied to scrollDx and scrollDy for the view.
            if (this.hasBall) {
               if (this.isSpeedBoosted) {
                  this.game.scrollDx = dx * 2;
                  this.game.scrollDy = dy * 2;
               } else {
                  this.game.scrollDx = dx;
                  this.game.scrollDy = dy;
               }

               // The view only follows vertically while the carrier is between y 76 and 180,
               // moving 1.5 times the step in the second screen quarter when going down and in the
               // third when going up. Java division truncates, so dy 5 gives 7 and dy -5 gives -7.
               if (this.posY <= 180 && this.posY >= 76) {
                  if (dy > 0) {
                     if (this.posY - this.game.viewY <= GameCanvas.screenHeight / 4) {
                        this.game.viewY += dy;
                     } else if (this.posY - this.game.viewY <= 2 * (GameCanvas.screenHeight / 4)) {
                        this.game.viewY += dy * 3 / 2;
                     } else {
                        this.game.viewY += dy;
                     }
                  } else if (dy < 0) {
                     if (this.posY - this.game.viewY >= 3 * (GameCanvas.screenHeight / 4)) {
                        this.game.viewY += dy;
                     } else if (this.posY - this.game.viewY >= 2 * (GameCanvas.screenHeight / 4)) {
                        this.game.viewY += dy * 3 / 2;
                     } else {
                        this.game.viewY += dy;
                     }
                  }
               }
            }
         }
      } else if (this.isPassing) {
         this.animState = 12;
         // In training stage 6 the pass goes to training player 0 at frame 3 with power distance /
         // 5, kickStrength deciding mode and cap as for away passes; the pass ends at frame 5.
         if (this.game.trainingMode && this.game.trainingStage == 6) {
            ++this.frameCounter;
            this.ballIndex = 1;
            if (this.sprite.frameCursor == 3) {
               if (this.ballIndex >= 0) {
                  this.game.passAngle = this.game.ball.angleTo(this.posX, this.posY, this.game.trainingPlayers[0].posX, this.game.trainingPlayers[0].posY);
                  this.game.passDistance = this.game.ball.distance(this.posX, this.posY, this.game.trainingPlayers[0].posX, this.game.trainingPlayers[0].posY);
                  this.game.passPower = this.game.passDistance / 5;
                  if (this.kickStrength < 350) {
                     if (this.game.passPower >= 30) {
                        this.game.passPower = 30;
                     }

                     this.game.ball.mode = 2;
                  } else {
                     if (this.game.passPower >= 40) {
                        this.game.passPower = 40;
                     }

                     this.game.ball.mode = 3;
                  }

                  this.game.ball.kick(this.game.passPower, this.game.passAngle);
               } else {
                  this.game.ball.mode = 2;
                  this.game.ball.kick(25, GameCanvas.directionAngles[this.direction]);
               }
            } else if (this.sprite.frameCursor == 5) {
               this.isPassing = false;
            }
         } else if (this.team == 1) {
            ++this.frameCounter;
            System.out.println(this.side + "Pass b\u01b0\u1edbc-" + this.sprite.frameCursor);
            if (this.sprite.frameCursor == 3 && this.hasKickPending) {
               System.out.println("T\u00e1ch b\u00f3ng con ng\u01b0\u1eddi");
               this.hasKickPending = false;
               this.hasBall = false;
               if (this.ballIndex >= 0) {
                  this.game.passAngle = this.game.ball.angleTo(this.posX, this.posY, this.game.awayTeam[this.ballIndex].posX, this.game.awayTeam[this.ballIndex].posY);
                  this.game.passPower = this.kickStrength / 5;
                  if (this.kickStrength < 350) {
                     if (this.game.passPower >= 30) {
                        this.game.passPower = 30;
                     }

                     this.game.ball.mode = 2;
                  } else {
                     if (this.game.passPower >= 40) {
                        this.game.passPower = 40;
                     }

                     this.game.ball.mode = 3;
                  }

                  this.game.ball.kick(this.game.passPower, this.game.passAngle);
               } else {
                  this.game.ball.mode = 2;
                  this.game.ball.kick(25, GameCanvas.directionAngles[this.direction]);
               }
            } else if (this.sprite.frameCursor == 4) {
               System.out.println("cpu\u4f20\u7403\u7ed3\u675f");
               this.isPassing = false;
               this.state = 0;
            }
         } else {
            ++this.frameCounter;
            if (this.sprite.frameCursor == 4 && this.hasKickPending) {
               this.hasKickPending = false;
               System.out.println("pass");
               if (this.game.passTarget >= 0) {
                  if (this.game.passDistance < 350) {
                     if (this.game.passPower >= 25) {
                        this.game.passPower = 25;
                     }

                     this.game.ball.mode = 2;
                  } else {
                     if (this.game.passPower >= 40) {
                        this.game.passPower = 40;
                     }

                     this.game.ball.mode = 3;
                  }

                  this.game.ball.kick(this.game.passPower, this.game.passAngle);
               } else {
                  this.game.ball.mode = 2;
                  this.game.ball.kick(15, GameCanvas.directionAngles[this.direction]);
               }
            } else if (this.sprite.frameCursor == 5) {
               this.isPassing = false;
            }
         }
      } else if (this.isJumping) {
         // While the jump is charged the sprite is parked on shootFrame and update() returns
         // early, as for a charged kick.
         if (!this.isChargeReleased) {
            if (this.sprite.frameCursor == this.shootFrame) {
               this.sprite.state = 1;
               return;
            }
         } else {
            // This uses the same view shake. Frame 18 ends the jump and starts the isSpeedBoosted
            // boost, which lasts timeoutMs.
            this.animState = 19;
            if (this.sprite.frameCursor == 5) {
               this.game.viewY -= 4;
            } else if (this.sprite.frameCursor == 6) {
               this.game.viewY += 4;
            }

            if (this.sprite.frameCursor == 7) {
               this.game.viewY -= 2;
            } else if (this.sprite.frameCursor == 8) {
               this.game.viewY += 2;
            } else if (this.sprite.frameCursor == 18) {
               this.lastShotTime = System.currentTimeMillis();
               this.isTackling = false;
               this.animState = 0;
               this.isJumping = false;
               this.isSpeedBoosted = true;
               this.isMoving = false;
               this.game.specialFreeze = 0;
               this.powerLevel = 0;
               this.isChargeReleased = false;
               this.sprite.state = 0;
               GameCanvas.skillActive = false;
               this.game.jumpCharging = false;
            }
         }
      } else if (this.isKicking) {
         this.animState = 13;
         this.game.scrollDx = 0;
         this.game.scrollDy = 0;
         // Kick frames by side as (shootFrame, shootAnimFrame, shootEndFrame): sides 1 and 3 use
         // (1, 0, 18), side 2 (6, 13, 18), side 4 (3, 17, 21) and side 5 (4, 16, 21).
         if (this.team == 0) {
            this.shootFrame = 0;
            this.shootAnimFrame = 0;
            this.shootEndFrame = 0;
            switch(this.side) {
            case 0:
               this.shootFrame = 0;
               break;
            case 1:
               this.shootFrame = 1;
               this.shootEndFrame = 18;
               break;
            case 2:
               this.shootFrame = 6;
               this.shootAnimFrame = 13;
               this.shootEndFrame = 18;
               break;
            case 3:
               this.shootFrame = 1;
               this.shootEndFrame = 18;
               break;
            case 4:
               this.shootFrame = 3;
               this.shootAnimFrame = 17;
               this.shootEndFrame = 21;
               break;
            case 5:
               this.shootFrame = 4;
               this.shootAnimFrame = 16;
               this.shootEndFrame = 21;
               break;
            default:
               break;
            }

            // Until the release sets isChargeReleased, the sprite is parked on shootFrame
            // (sprite.state 1) and update() returns here. While the charge is held, the clamping,
            // ball carry, pickup and cooldown countdown below do not run.
            if (!this.isChargeReleased) {
               if (this.sprite.frameCursor == this.shootFrame) {
                  this.sprite.state = 1;
                  return;
               }
            } else if (this.isPlainKick) {
               if (this.sprite.frameCursor == 5) {
                  this.game.ball.mode = 4;
                  System.out.println("Ch\u00fang t\u00f4i su\u0301t ");
                  if (this.hasKickPending) {
                     // In training stage 8 a plain kick is recorded as trainingResult 9 instead of
                     // a shot, and at frame 8 the shooter keeps the ball.
                     if (this.game.trainingMode && this.game.trainingStage == 8) {
                        this.game.trainingResult = 9;
                        System.out.println("fail");
                     } else {
                        this.game.startShot(this.side, 0);
                        this.hasKickPending = false;
                     }
                  }

                  this.hasBall = false;
               } else if (this.sprite.frameCursor == 8) {
                  this.isKicking = false;
                  System.out.println("shoot-stop");
                  this.animState = 0;
                  this.isMoving = false;
                  this.isPlainKick = false;
                  this.isChargeReleased = false;
                  this.sprite.state = 0;
                  this.game.chargeStarted = false;
                  if (this.game.trainingMode && this.game.trainingStage == 8) {
                     this.hasBall = true;
                  }
               }
            } else if (this.side != 1 && this.side != 3) {
               // At level 2, sides 4 and 5 are stunned one frame before the ball leaves; paint
               // then holds that frame for 5 paints.
               if (this.sprite.frameCursor == this.shootAnimFrame - 1 && this.powerLevel > 1) {
                  if (this.side == 4 | this.side == 5) {
                     this.isStunned = true;
                  }
               } else if (this.sprite.frameCursor == this.shootAnimFrame) {
                  this.game.ball.mode = 4;
                  this.game.shotOnGoal = false;
                  this.game.startShot(this.side, 1);
                  this.hasBall = false;
                  if (this.game.trainingMode && this.game.trainingStage == 8 && this.game.trainingStep == 5) {
                     this.game.trainingResult = 5;
                  }
               } else if (this.sprite.frameCursor == this.shootEndFrame) {
                  this.isKicking = false;
                  this.animState = 0;
                  this.state = 0;
                  this.isMoving = false;
                  this.game.specialFreeze = 0;
                  this.powerLevel = 0;
                  this.isChargeReleased = false;
                  this.sprite.state = 0;
                  GameCanvas.skillActive = false;
                  this.game.chargeStarted = false;
               }
            } else {
               // For sides 1 and 3, frames 5 to 8 shake the view by -4, +4, -2, +2, so viewY ends
               // where it started. Reaching shootEndFrame starts the speed boost (isSpeedBoosted).
               if (this.sprite.frameCursor == 5) {
                  this.game.viewY -= 4;
               } else if (this.sprite.frameCursor == 6) {
                  this.game.viewY += 4;
               }

               if (this.sprite.frameCursor == 7) {
                  this.game.viewY -= 2;
               } else if (this.sprite.frameCursor == 8) {
                  this.game.viewY += 2;
               } else if (this.sprite.frameCursor == this.shootEndFrame) {
                  this.lastShotTime = System.currentTimeMillis();
                  this.isKicking = false;
                  this.animState = 0;
                  this.isSpeedBoosted = true;
                  this.isMoving = false;
                  this.game.specialFreeze = 0;
                  this.powerLevel = 0;
                  this.isChargeReleased = false;
                  this.sprite.state = 0;
                  GameCanvas.skillActive = false;
                  this.game.chargeStarted = false;
               }
            }
         } else {
            // Away kicks release at frame 4 through cpuShoot, once, and end at frame 7.
            if (this.sprite.frameCursor == 4) {
               this.game.ball.mode = 4;
               this.hasBall = false;
               if (this.hasKickPending) {
                  this.game.cpuShoot(this.side);
                  this.hasKickPending = false;
               }
            }

            if (this.sprite.frameCursor == 7) {
               this.isKicking = false;
               this.animState = 0;
               this.state = 0;
            }
         }

         this.animFrame = this.direction;
         if (this.animFrame < 0) {
            this.animFrame += 8;
         }
      }

      if (this.isSliding) {
         this.animState = 14;
         ++this.slideTimer;
         if (this.direction < 4) {
            this.posX -= 2;
         } else {
            this.posX += 2;
         }

         if (this.sprite.frameCursor == 5) {
            this.isSliding = false;
            this.slideTimer = 0;
            this.animState = 0;
         }
      }

      // The carried ball sits at a fixed offset for each direction; facing 6 at (300, 120) with
      // height 0 puts it at (315, 123). Its frame cycles with frameCount while moving and shows 4
      // when still.
      if (this.hasBall) {
         int offsetX = 0;
         int offsetY = 0;
         switch(this.direction) {
         case 0:
            offsetX = 0;
            offsetY = 14;
            break;
         case 1:
            offsetX = -9;
            offsetY = 12;
            break;
         case 2:
            offsetX = -12;
            offsetY = 3;
            break;
         case 3:
            offsetX = -10;
            offsetY = -2;
            break;
         case 4:
            offsetX = 0;
            offsetY = -3;
            break;
         case 5:
            offsetX = 9;
            offsetY = -4;
            break;
         case 6:
            offsetX = 15;
            offsetY = 3;
            break;
         case 7:
            offsetX = 8;
            offsetY = 10;
            break;
         default:
            break;
         }

         this.game.ball.mode = 0;
         if (this.isMoving) {
            this.game.ball.frame = (byte)(this.game.frameCount % 4);
         } else {
            this.game.ball.frame = 4;
         }

         this.game.ball.x = this.posX + offsetX;
         this.game.ball.height = this.height;
         this.game.ball.y = this.posY + offsetY;
         this.game.ball.drawX = this.posX + offsetX;
         this.game.ball.drawY = this.posY + offsetY - this.height;
         // An away player holding the ball at kickoff passes on its 16th update and ends the
         // kickoff.
         if (this.team == 1 && this.game.kickoff) {
            ++this.stepCounter;
            if (this.stepCounter > 15) {
               this.game.cpuPass(this.side, 1);
               this.game.kickoff = false;
            }
         }
      } else if (this.distanceToBall < 15 && !this.isPassing) {
         // A loose ball within 15 px is taken by takeBallBoosted for isSpeedBoosted players and by
         // takeBall otherwise. It needs ball.free or an active isTackling. In mode 6, nobody takes it
         // while either keeper owns or holds it.
         if (!this.isSpeedBoosted) {
            if (this.isFalling || !this.game.ball.free && !this.isTackling) {
               return;
            }

            if (GameCanvas.gameMode == 6 && (this.game.homeTeam[0].isOwner || this.game.awayTeam[0].isOwner || this.game.homeTeam[0].hasBall || this.game.awayTeam[0].hasBall)) {
               return;
            }

            this.takeBall();
         } else {
            this.takeBallBoosted();
         }
      }

      // A still carrier stops the view scroll.
      if (!this.isMoving && this.hasBall) {
         this.game.scrollDx = 0;
         this.game.scrollDy = 0;
      }

      // Ticks on every update that reaches here; the early returns, such as a blocked pickup just
      // above, skip the tick and the boost timeout.
      --this.cooldown;
      // With lastShotTime at t, the boost ends on the first update after t + 5000 ms.
      if (this.isSpeedBoosted && System.currentTimeMillis() - this.lastShotTime > this.timeoutMs) {
         this.isSpeedBoosted = false;
      }
   }

   /**
    * Picks the sprite sequence from animState and team, draws the sprite at screenX +
    * screenOffsetX lifted by elevation, and advances it unless specialFreeze is 1; the skill
    * trail, stun hold and charge effect are drawn here too.
    */
   void paint(Graphics g, int screenX, int screenY, int elevation) {
      // Match phase 4: a scorer plays row 6 (sequence 29 for away), teammates of the scoring side
      // row 7 and the other side row 8. Phase 5 keeps whatever sequence is set.
      if (this.game.matchPhase == 4) {
         this.sprite.frameDelay = 3;
         if (this.team == 0) {
            if (this.game.lastKicker == this.side && this.game.homeScored) {
               this.sprite.requestSequence(GameCanvas.homeAnimTable[6][this.direction]);
            } else if (this.game.homeScored) {
               this.sprite.requestSequence(GameCanvas.homeAnimTable[7][this.direction]);
            } else {
               this.sprite.requestSequence(GameCanvas.homeAnimTable[8][this.direction]);
            }
         } else if (this.game.lastKicker == this.side && this.game.awayScored) {
            this.sprite.requestSequence(29);
         } else if (this.game.awayScored) {
            this.sprite.requestSequence(GameCanvas.awayAnimTable[7][this.direction]);
         } else {
            this.sprite.requestSequence(GameCanvas.awayAnimTable[8][this.direction]);
         }
      } else if (this.game.matchPhase != 5) {
         switch(this.animState) {
         case 0:
            switch(this.team) {
            case 0:
               // An idle carrier with wasRunning plays sequence row 15, nudging posX 1 px toward
               // the facing during the first 3 frames. It ends on frame 4 and, outside training
               // and kickoff, turns to 6 unless facing 1-3.
               if (this.hasBall && this.wasRunning) {
                  this.sprite.frameDelay = 2;
                  this.sprite.requestSequence(GameCanvas.homeAnimTable[15][this.direction]);
                  if (this.sprite.frameCursor < 3 && this.game.matchPhase != 2) {
                     if (this.direction != 2 && this.direction != 1 && this.direction != 3) {
                        if (this.direction == 5 || this.direction == 6 || this.direction == 7) {
                           ++this.posX;
                        }
                     } else {
                        --this.posX;
                     }
                  }

                  if (this.sprite.frameCursor == 4) {
                     this.wasRunning = false;
                     if (!this.game.trainingMode && (this.direction < 1 || this.direction > 3) && !this.game.kickoff) {
                        this.direction = 6;
                     }
                  }
                  break;
               }

               // A carrier standing with the ball for over 40 input calls plays sequence 20 when
               // direction is below 4, else 21.
               if (this.ballOwnedFrames > 40 && this.hasBall && !this.game.kickoff) {
                  if (this.direction < 4) {
                     this.sprite.requestSequence(20);
                  } else {
                     this.sprite.requestSequence(21);
                  }

                  if (this.sprite.frameCursor == 3) {
                     this.sprite.frameDelay = 4;
                     break;
                  }

                  this.sprite.frameDelay = 4;
                  break;
               }

               if (this.hasBall) {
                  this.sprite.requestSequence(GameCanvas.homeAnimTable[0][this.direction]);
                  break;
               }

               this.sprite.requestSequence(GameCanvas.homeAnimTable[2][this.direction]);
               break;
            case 1:
               if (this.hasBall) {
                  this.sprite.requestSequence(GameCanvas.awayAnimTable[0][this.direction]);
                  break;
               }

               this.sprite.requestSequence(GameCanvas.awayAnimTable[2][this.direction]);
               break;
            default:
               break;
            }
            break;
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 6:
         case 7:
         case 8:
            if (this.team == 0) {
               this.sprite.frameDelay = 2;
               // A turn between straight directions queues a turn sequence: 8-11 with the ball,
               // 34-37 without. It only plays while isControlled. Resetting previousDirection to
               // -1 keeps the same turn from queueing again.
               if (this.previousDirection == 4 && this.direction == 6 || this.previousDirection == 6 && this.direction == 4) {
                  this.animIndex = (byte)(this.hasBall ? 9 : 35);
                  this.animRepeat = 2;
               } else if (this.previousDirection == 4 && this.direction == 2 || this.previousDirection == 2 && this.direction == 4) {
                  this.animIndex = (byte)(this.hasBall ? 8 : 34);
                  this.animRepeat = 2;
               } else if (this.previousDirection == 0 && this.direction == 6 || this.previousDirection == 6 && this.direction == 0) {
                  this.animIndex = (byte)(this.hasBall ? 11 : 37);
                  this.animRepeat = 2;
               } else if (this.previousDirection == 0 && this.direction == 2 || this.previousDirection == 2 && this.direction == 0) {
                  this.animIndex = (byte)(this.hasBall ? 10 : 36);
                  this.animRepeat = 2;
               } else if (this.previousDirection == 0 && this.direction == 4 || this.previousDirection == 4 && this.direction == 0) {
                  this.animIndex = (byte)(this.hasBall ? 11 : 37);
                  this.animRepeat = 2;
               } else if (this.previousDirection == 2 && this.direction == 6 || this.previousDirection == 6 && this.direction == 2) {
                  this.animIndex = (byte)(this.hasBall ? 10 : 36);
                  this.animRepeat = 2;
               }

               // The turn sequence is requested on two paints while animRepeat goes 2, 1, 0;
               // resetting previousDirection on the first stops the pair from matching again.
               if (this.animRepeat >= 1 && this.isControlled) {
                  this.sprite.requestSequence(this.animIndex);
                  this.previousDirection = -1;
                  --this.animRepeat;
                  if (this.animRepeat <= 1) {
                     this.previousDirection = -1;
                  }
               } else if (this.hasBall) {
                  this.sprite.requestSequence(GameCanvas.homeAnimTable[1][this.direction]);
               } else {
                  this.sprite.requestSequence(GameCanvas.homeAnimTable[3][this.direction]);
               }
            } else {
               this.sprite.frameDelay = 2;
               if (this.hasBall) {
                  this.sprite.requestSequence(GameCanvas.awayAnimTable[1][this.direction]);
               } else {
                  this.sprite.requestSequence(GameCanvas.awayAnimTable[3][this.direction]);
               }
            }
            break;
         // Tackle uses table row 10 at frame delay 1.
         case 10:
            this.sprite.frameDelay = 1;
            if (this.team == 0) {
               this.sprite.requestSequence(GameCanvas.homeAnimTable[10][this.direction]);
            } else {
               this.sprite.requestSequence(GameCanvas.awayAnimTable[10][this.direction]);
            }
            break;
         // Fall uses row 9.
         case 11:
            this.sprite.frameDelay = 2;
            if (this.team == 0) {
               this.sprite.requestSequence(GameCanvas.homeAnimTable[9][this.direction]);
            } else {
               this.sprite.requestSequence(GameCanvas.awayAnimTable[9][this.direction]);
            }
            break;
         // Pass uses row 12 at frame delay 1.
         case 12:
            this.sprite.frameDelay = 1;
            if (this.team == 0) {
               this.sprite.requestSequence(GameCanvas.homeAnimTable[12][this.direction]);
            } else {
               this.sprite.requestSequence(GameCanvas.awayAnimTable[12][this.direction]);
            }
            break;
         case 13:
         case 21:
            this.sprite.frameDelay = 2;
            // Plain kicks for either team use the home table's row 5; home charged kicks use
            // sequences 24 and 25, and away kicks sequence 13.
            if (this.isPlainKick) {
               this.sprite.requestSequence(GameCanvas.homeAnimTable[5][this.direction]);
            } else if (this.team == 0) {
               if (this.powerLevel == 1) {
                  this.sprite.requestSequence(24);
               } else if (this.powerLevel >= 2) {
                  this.sprite.requestSequence(25);
               } else {
                  // This painter sets isPlainKick for a level-0 kick, and update() then reads
                  // it to take the plain-kick frames. paint must run between updates for that
                  // switch to happen.
                  this.isPlainKick = true;
                  this.sprite.requestSequence(GameCanvas.homeAnimTable[5][this.direction]);
               }
            } else {
               this.sprite.requestSequence(13);
            }
            break;
         case 14:
            this.sprite.frameDelay = 4;
            this.sprite.requestSequence(GameCanvas.homeAnimTable[14][this.direction]);
            break;
         // Knocked down by a tackle (animState 15): row 5 for a home player still holding the
         // ball, otherwise row 9.
         case 15:
            this.sprite.frameDelay = 1;
            if (this.team == 0) {
               if (this.hasBall) {
                  this.sprite.requestSequence(GameCanvas.homeAnimTable[5][this.direction]);
               } else {
                  this.sprite.requestSequence(GameCanvas.homeAnimTable[9][this.direction]);
               }
            } else {
               this.sprite.requestSequence(GameCanvas.awayAnimTable[9][this.direction]);
            }
            break;
         case 16:
            this.sprite.frameDelay = 2;
            if (this.team == 0) {
               this.sprite.requestSequence(GameCanvas.homeAnimTable[9][this.direction]);
            } else {
               this.sprite.requestSequence(GameCanvas.awayAnimTable[9][this.direction]);
            }
            break;
         case 17:
            this.sprite.frameDelay = 4;
            if (this.team == 0) {
               this.sprite.requestSequence(GameCanvas.homeAnimTable[9][this.direction]);
            } else {
               this.sprite.requestSequence(GameCanvas.awayAnimTable[9][this.direction]);
            }
            break;
         case 18:
            this.sprite.frameDelay = 2;
            if (this.team == 0) {
               this.sprite.requestSequence(GameCanvas.homeAnimTable[9][this.direction]);
            } else {
               this.sprite.requestSequence(GameCanvas.awayAnimTable[9][this.direction]);
            }
            break;
         // The jump uses sequence 24, as a level-1 kick does.
         case 19:
            this.sprite.frameDelay = 2;
            this.sprite.requestSequence(24);
            break;
         default:
            break;
         }
      }

      // The skill trail sits 10 px behind the run on x: left of the player for sequence 5 and
      // right for 6, centred when facing 0 or 4, always 10 px up.
      if (this.isSpeedBoosted) {
         if (this.skillSprite.requestedSequence == 5) {
            if (this.direction != 0 && this.direction != 4) {
               this.skillSprite.drawLayers(g, screenX - 10 + GameCanvas.screenOffsetX, screenY - elevation - 10);
            } else {
               this.skillSprite.drawLayers(g, screenX + GameCanvas.screenOffsetX, screenY - elevation - 10);
            }
         } else if (this.skillSprite.requestedSequence == 6) {
            if (this.direction != 0 && this.direction != 4) {
               this.skillSprite.drawLayers(g, screenX + 10 + GameCanvas.screenOffsetX, screenY - elevation - 10);
            } else {
               this.skillSprite.drawLayers(g, screenX + GameCanvas.screenOffsetX, screenY - elevation - 10);
            }
         }

         this.skillSprite.update();
      }

      // A stunned sprite is drawn but not advanced; at the fifth paint the frame is moved on by
      // one here instead.
      if (this.isStunned) {
         ++this.stunCounter;
         if (this.stunCounter == 5) {
            this.isStunned = false;
            this.stunCounter = 0;
            ++this.sprite.frameCursor;
         }

         this.sprite.drawLayers(g, screenX + GameCanvas.screenOffsetX, screenY - elevation);
      } else {
         this.sprite.drawLayers(g, screenX + GameCanvas.screenOffsetX, screenY - elevation);
         // The sprite stays still while specialFreeze is 1.
         if (this.game.specialFreeze != 1) {
            this.sprite.update();
         }
      }

      // The charge effect is drawn 7 px left and 9 px above the player.
      if (this.isPowerShot) {
         this.game.chargeEffect.drawLayers(g, screenX - 7 + GameCanvas.screenOffsetX, screenY - elevation - 9);
         this.game.chargeEffect.update();
      }

      // Resets the clip to the screen area, offset by screenOffsetX, for the next drawing.
      g.setClip(GameCanvas.screenOffsetX, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
   }

   /**
    * Draws a sprite from the animState values updateKeeper sets, with facing and shotDirection
    * choosing the deflect and catch poses; match phase 4 plays sequence 1.
    */
   void paintSimple(Graphics g, int screenX, int screenY, int elevation) {
      if (this.game.matchPhase == 4) {
         this.sprite.requestSequence(1);
      } else {
         switch(this.animState) {
         case 0:
            this.sprite.frameDelay = 4;
            this.sprite.requestSequence(1);
            break;
         case 1:
            this.sprite.requestSequence(1);
            break;
         // Deflection: facing 0 plays 7, facing 2 plays 8, and the centre plays 11 for home and 7
         // for away.
         case 2:
            this.sprite.frameDelay = 2;
            switch(this.facing) {
            case 0:
               this.sprite.requestSequence(7);
               break;
            case 1:
               if (this.team == 0) {
                  this.sprite.requestSequence(11);
                  break;
               }

               this.sprite.requestSequence(7);
               break;
            case 2:
               this.sprite.requestSequence(8);
               break;
            default:
               break;
            }
            break;
         case 3:
            this.sprite.frameDelay = 2;
            this.sprite.requestSequence(0);
            break;
         case 4:
            this.sprite.frameDelay = 1;
            this.sprite.requestSequence(9);
            break;
         case 6:
            this.sprite.frameDelay = 4;
            this.sprite.requestSequence(10);
            break;
         // Catch by shotDirection: 0 plays 4, 1 plays 6, 2 plays 5.
         case 7:
            this.sprite.frameDelay = 1;
            switch(this.shotDirection) {
            case 0:
               this.sprite.requestSequence(4);
               break;
            case 1:
               this.sprite.requestSequence(6);
               break;
            case 2:
               this.sprite.requestSequence(5);
               break;
            default:
               break;
            }
            break;
         case 8:
            this.sprite.requestSequence(2);
            break;
         default:
            break;
         }
      }

      // Unlike paint, this does not reset the clip after drawing.
      this.sprite.drawLayers(g, screenX + GameCanvas.screenOffsetX, screenY - elevation);
      if (this.game.specialFreeze != 1) {
         this.sprite.update();
      }

   }
}
