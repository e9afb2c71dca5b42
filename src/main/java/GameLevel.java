/*
 * Runs one level of a territory-claiming game on a 34 by 34 grid. Each frame, updateFrame pays out
 * score, runs timers and moves chasers and wanderers; steer turns input into player motion and
 * records a trail over open cells; render draws the ground, trail, enemies, pickups and effects
 * and advances the player animation. Grid cells hold 0 for open ground, 1 for claimed land and 2
 * for the open trail. When the player gets back to claimed land, claimPath claims the trail,
 * flood-fills from each enemy, claims every open cell no enemy can reach and rebuilds the border
 * strips with buildMesh. The attempt sets finished when it ends, and render then waits for the
 * player animation to pass its phase window before taking a round and setting levelEnding, which
 * updateFrame turns into a gameState change.
 */
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.MorphingMesh;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

/**
 * The models, meshes, enemy arrays and counts, position, gameState and the shared static buffers
 * must all be set before any update or render call, since these methods use them without null
 * checks; only isNear tests its target for null.
 */
public abstract class GameLevel {
	
	/** While set, the player does not steer. */
	public boolean redraw = true;
	
	protected Vector3 world = null;
	
	/** Geometry shared by all levels. */
	public static VertexArray vertexArray = null;
	/**
	 * Raw vertex data that updateFrame and claimPath copy into vertexArray, 1156 << 2 = 4624
	 * vertices at a time, after each round of setTileFlag calls.
	 */
	public static byte[] vertexBytes = null;
	/**
	 * Border strips built by buildMesh and drawn by render together with gridVertices and
	 * gridAppearance; each rebuild replaces them.
	 */
	private static TriangleStripArray strips = null;
	/**
	 * Scratch index buffer for buildMesh, which writes up to 16 indices per claimed cell (four per
	 * open side) and then copies out only the part it used, so it must be sized for the worst case
	 * before the first build.
	 */
	public static int[] triangleIndices;
	
	/** Ground mesh. */
	protected Mesh	 gridMesh	 = null;
	/**
	 * Drawn first in render, beneath the claimed-border strips.
	 */
	protected Mesh 	 groundMesh  = null;
	
	/** Vertex data */
	protected VertexBuffer 	gridVertices 	= null;
	protected Appearance 	gridAppearance  = null;
	protected VertexBuffer	vertexColors	= null;
	
	/** Models */
	protected Model	  ball 			  = null;
	protected Model   overlay		  = null;
	/**
	 * Effect placed where an enemy or the target destroys a pickup; render plays it for 1000 ms
	 * while itemHit is set, tinted through setItemColor.
	 */
	protected Model	  hitEffect		  = null;
	/**
	 * One model shared by every falling pickup: render moves it to each pickup still dropping and
	 * advances a single animation clock that wraps at 1000.
	 */
	protected Model   fallEffect	  = null;
	/**
	 * Shown on the GameCore.markX/markY cell while GameCore.showMark is set, for 1000 ms.
	 */
	protected Model	  marker		  = null;
	/**
	 * Placed at the player when time runs out; render raises it to height 15 and then clears
	 * exploding.
	 */
	protected Model   gameOverSprite  = null;
	/**
	 * Drawn on trail cells between traceStart and traceEnd; tile draws the other trail cells.
	 */
	protected Model   highlightTile   = null;
	protected Model   tile 			  = null;
	/**
	 * Placed at the player at height 2 by each finishing event; render raises it to 25 while the
	 * gauge is positive.
	 */
	protected Model	  winSprite		  = null;
	/**
	 * Collection effects, indexed 0 slow-down, 1 speed-up, 2 score, 3 time, 4 round; checkPickups
	 * places one where an item was taken, and render lifts it while its effectActive flag is set.
	 */
	protected Model[] pickups 		  = new Model[5];
	/**
	 * checkExit ends the attempt when the player comes within Manhattan distance 2 of this sprite.
	 */
	protected Model	  exitSprite	  = null;
	
	/** Entity containers */
	protected Actor	 targetActor  = null;
	/**
	 * Only the first chaserCount entries are read; wanderers likewise uses only its first
	 * wandererCount.
	 */
	protected Actor[] chasers	  = null;
	protected Actor[] wanderers	  = null;

	//Owning game state.
	public  GameState gameState;
	
	/**
	 * Step speed set by chooseDirection: frameTime × 0.003 on one axis and 0 on the other.
	 */
	protected float speedX;
	protected float speedZ;
	
	/**
	 * Number of trail cells stored in path; 0 when no trail is open.
	 */
	private int pathLength  = 0;
	/**
	 * Player's grid cell as computed by the last steer call; claimPath's fill loop also reads it.
	 */
	private int tileX;
	private int tileY;
	/**
	 * Cell seen on the previous steer call, so trail handling runs once per cell entered rather
	 * than once per frame.
	 */
	private int lastX;
	private int lastY;
	/**
	 * Index of the wanderer playing its hit animation, or -1; that wanderer skips avoidance and
	 * contact tests until render respawns it.
	 */
	protected int hitEnemy  = -1;
	
	//Drawing path
	private int[][] path = new int[34*34][2];
		
	protected int[] colors = {	       
		    15374657,
		    16171585,
			14909439,
			4776174,
			16764934,
			11967472,
			14466048,
			2595807,
			37787,
			53740,	
	        16765958,
	        16541911,
	        5558348,
	        16021503,
	        16573184,
	        4145022,
	        16773842,
	        16744179,
	        39219,
		    15300863
	};
	
	/**
	 * Number of valid entries in dirtyTiles.
	 */
	private int dirtyCount = 0;
	
	/** General variables. */
	protected int levelPercent = 0;
	/**
	 * Bounds for every chaser loop here; it must not exceed chasers.length, and wandererCount
	 * likewise for wanderers.
	 */
	protected int chaserCount;
	protected int wandererCount;
	/**
	 * Inclusive bounds of the marked trail section spreading from a chaser's contact, with -1
	 * meaning none; claimPath returns these cells to open ground instead of claiming them.
	 */
	private int traceStart = -1;
	private int traceEnd = -1;
	protected int elapsed = 0;
	/**
	 * One flag per entry of pickups, set on collection and cleared by render once that model
	 * reaches height 20.
	 */
	protected boolean[] effectActive = new boolean[5];
	/**
	 * One flag per pickup slot 0-5 of GameCore.actors: set when spawnEntities drops an item,
	 * cleared when it is collected or destroyed.
	 */
	private boolean[] activeItems	 = new boolean[6];
	/**
	 * Set by render when the finish animation ends; updateFrame then runs the transition steps
	 * over several frames and clears it.
	 */
	protected boolean levelEnding;
	/**
	 * Hit-effect tint for each pickup slot, applied when that slot's item is destroyed.
	 */
	private int[] itemColors  	= {0xFB8ED8, 0xF4FCBA, 0xFF1370, 0xF8F77F, 0x17BCFF, 0xFF2929};
	/**
	 * Player position before the steer move, restored when the move leaves the ±16 square.
	 */
	private float savedX;
	private float savedY;
	private float savedZ;
	
	/**
	 * Player velocity; steer keeps at most one axis nonzero, at 8.5, or 10 under speedUp, with
	 * tilt, and at 10 with keys.
	 */
	private float velX;
	private float velZ;
	//Percent claimed towards the next bonus.
	private float progress  = 0;
	
	/**
	 * Cell indices x + 34 × y claimed by the last enclosure fill, kept for the staged tile-flag
	 * highlight in updateFrame.
	 */
	private int[] dirtyTiles = new int[1024];
	/**
	 * Highlight stage: claimPath sets 1 and updateFrame advances it once per frame up to 7; any
	 * value of 7 or more, including this starting value, means no highlight is running.
	 */
	private int tileDelay  = 12;
	
	/**
	 * Spawn delays in ms, B for slot 1 (speed-up) and A for slot 0 (slow-down); while they are 0,
	 * an empty slot refills on the first spawnEntities call with positive frame time.
	 */
	protected int spawnLimitB = 0;
	protected int spawnLimitA = 0;
	
	//Speed boost and slow-down timers.
	int speedBoostTimer = 0;
	/**
	 * Milliseconds the slow-down has run; past 7000 updateFrame ends it and multiplies enemy
	 * speeds back.
	 */
	int slowTimer 		= 0;

	//Score added gradually.
	private int scoreBudget = 0;
	/**
	 * Points moved from scoreBudget into the score each frame: 100 while more than 100 remain, 10
	 * below that, 0 once nothing is left.
	 */
	private int scoreStep 	= 0;
	
	/**
	 * Milliseconds each pickup slot has stayed empty, named by slot number; spawnEntities compares
	 * them with that slot's delay, and collection or destruction resets them; slot 5 has no timer.
	 */
	private int spawnTimer4;
	private int spawnTimer1;
	private int spawnTimer0;
	private int spawnTimer3;
	private int spawnTimer2;
	
	/**
	 * Time collected toward the next 100 ms spread step of the marked section.
	 */
	private int traceTimer  = 0;
	
	/**
	 * Milliseconds the player has stood still; at each second tick updateFrame takes 10 points for
	 * every 1000 of it.
	 */
	private int idleTimer = 0;
	
	/**
	 * Window for the player animation time, set by setPhase; render wraps ball.animTime back into
	 * it.
	 */
	private int phaseMinTime = 0;
	private int phaseMaxTime = 0;
	
	/**
	 * True while the player is off claimed land laying a trail.
	 */
	private boolean tracing = false;
	/**
	 * Contact result of the wanderer being tested; cleared as soon as it is handled.
	 */
	private boolean hitThisFrame = false;
	/**
	 * Set when progress passes the current round's threshold; spawnEntities then drops the slot 5
	 * item.
	 */
	private boolean bonusReady = false;
	/**
	 * Set when time runs out; in timed games it skips the avoidance and contact block of
	 * updateFrame, and it holds off the round decrement in render until the game-over sprite has
	 * risen.
	 */
	private boolean exploding = false;
	
	/**
	 * Speed-up active: under tilt the player moves at 10 instead of 8.5, and its animation runs
	 * 1.5 times faster; it ends after 7000 ms.
	 */
	boolean speedUp = false;
	/**
	 * While set, enemy velocities are divided by 4 in worlds 0 and 1 or by 2 elsewhere; every
	 * place that clears it multiplies them back by the same factor.
	 */
	boolean slowDown = false;
	
	/**
	 * A chaser has touched the current trail and the marked section is spreading.
	 */
	private boolean traceStarted  = false;
	/**
	 * The current attempt has ended in a win or a loss; it blocks steering moves, wanderer
	 * movement and further finishing events.
	 */
	boolean finished = false;
	/**
	 * Guards the one-time trail clearing in render after a finish; setPhase(10) clears it.
	 */
	private boolean levelReset = false;
	
	/**
	 * Keeps the hit effect playing in render until its 1000 ms run ends.
	 */
	private boolean itemHit;
	
	/**
	 * Times each pickup slot has been collected, capped at 2.
	 */
	private byte[] powerUses = new byte[6];
	
	/** Contains actions to do each frame. */
	protected void updateFrame() {
		
		// Pending points are paid gradually: steps of 100 while more than 100 remain, otherwise
		// 10, and at exactly 100 the previous step stays. For example, 450 pays 100 four times and
		// then 10 five times, and 1000 pays ten steps of 100.
		if(scoreBudget > 100) {
			scoreStep = 100;
		}
		else if(scoreBudget < 100) {
			scoreStep = 10;
		}
		
		if(scoreBudget > 0) {
			GameCore.score += scoreStep;
			scoreBudget -= scoreStep;
		}
		else {
			scoreStep = 0;
		}
		
		//During a transition, pick the animation phase for the current world.
		if(GameCore.transition) {
			// The stage numbered (worldIndex + 1) × 5 - 1, i.e. 4, 9, 14 or 19, gets phase 11;
			// every other stage gets its world's phase from 6 to 9.
			if(GameCore.stage == ((1+GameCore.worldIndex)  *5)-1) {
				setPhase(11);
			}
			else {
				switch(GameCore.worldIndex) {
					case 0:
						setPhase(6);
					break;
					case 1:
						setPhase(7);
					break;
					case 2:
						setPhase(8);
					break;
					case 3:
						setPhase(9);
					break;
				}
			}
		}
		
		//Expire the speed boost after its duration.
		if(speedUp) {
			// The boost lasts while the summed frame time stays at or below 7000 ms.
			speedBoostTimer += GameCore.frameTime;
			if(speedBoostTimer > 7000) {
				speedUp = false;
				speedBoostTimer = 0;
			}
		}
		
		if(slowDown) {
			slowTimer += GameCore.frameTime;
			if(slowTimer > 7000) {
				slowDown = false;
				slowTimer = 0;
				// This undoes the division made on collection, using the same world split (4 for
				// worlds 0 and 1, 2 otherwise), so each velocity gets back the factor it lost.
				if(GameCore.worldIndex < 2) {
					for(int i = 0; i < chaserCount; i++) {
						chasers[i].velX = chasers[i].velX*4;
				 		chasers[i].velZ = chasers[i].velZ*4;
					}
					for(int i = 0; i < wandererCount; i++) {
						wanderers[i].velX = wanderers[i].velX*4;
				 		wanderers[i].velZ = wanderers[i].velZ*4;
					}
				}
				else {
					for(int i = 0; i < chaserCount; i++) {
						chasers[i].velX = chasers[i].velX*2;
				 		chasers[i].velZ = chasers[i].velZ*2;
					}
					for(int i = 0; i < wandererCount; i++) {
						wanderers[i].velX = wanderers[i].velX*2;
				 		wanderers[i].velZ = wanderers[i].velZ*2;
					}	
				}
			}
		}
		//Handle general entities.
		for(int i = 0; i < chaserCount; i++) {
			// Chasers are moved without the pause and finish checks that the wanderer loop below
			// applies.
			chasers[i].move(-16, 16, -16, 16);
			// Roll angle in degrees: the distance per frame (speed times scale) taken as radians
			// on a unit radius, times 180/π. For example, speed 2 at scale 0.05 gives 0.1 rad,
			// about 5.7°.
			float mag = (float)Math.sqrt(chasers[i].velX * chasers[i].velX + chasers[i].velZ * chasers[i].velZ);
			mag = mag*GameCore.scale*180/(float)Math.PI; 
			//roll the object along its velocity
			Vector3 ball = new Vector3(0, 1, 0);
			// The local ball declared just above is the up axis (0, 1, 0); it shadows the ball
			// field only inside this loop.
			Vector3 direction = new Vector3(chasers[i].velX, 0, chasers[i].velZ);
			// Only the X part of direction × up is used; with direction.y = 0 it equals
			// -direction.z, so the rotation call gets the axis (direction.z, 0, 0).
			direction.normalize();
			
			
			//retrieve rotation axis
			float crossX = direction.y * ball.z - direction.z * ball.y;
				
			//Apply rotation
			chasers[i].rotate(mag, -crossX, 0, 0);														
		    //avoid method
		    chasers[i].avoid(chasers);				
		}
	
		for(int i = 0; i < wandererCount; i++) {
		 	// Wanderers move only during live play: not paused, finished, over or in transition.
		 	if(!GameCore.paused && !finished && !GameCore.gameOver && !GameCore.transition) {
				wanderers[i].move(-17, 17, -17, 17);
			}
		}
		
		// Skipped only when a timed game is exploding.
		if(!GameCore.timed || !exploding) {
			//Avoid objects
			for(int i = 0; i < chaserCount; i++) {
				chasers[i].avoid(chasers);
			}
	
		 	for(int i = 0; i < wandererCount; i++) {
		 		// The wanderer playing its hit animation is neither steered nor tested.
		 		if(hitEnemy != i) {
		 			if(!hitThisFrame && !finished && !levelEnding) {
		 				wanderers[i].avoid(wanderers);
		 			}
		 			if(!GameCore.paused && !GameCore.gameOver && !GameCore.transition) {
						 if(!hitThisFrame && !finished && !levelEnding) {
						 	// Contact is Manhattan distance ≤ 1 in X and Z; this call uses the
						 	// ball field, not the loop local above.
						 	hitThisFrame = isNear(ball, wanderers[i]);
						}
		 			}
		 			
		 			// Touching a wanderer ends the attempt. hitEnemy starts that wanderer's
		 			// animation in render, and the flag is cleared so the next wanderer gets a
		 			// fresh test.
		 			if(hitThisFrame) {
		 				GameCore.goalsReached++;
		 				// The finishing sound plays only for the first goal counted; every
		 				// finishing path in this class follows the same rule.
		 				if(GameCore.soundOn && GameCore.goalsReached == 1) {
		 					GameCore.audio.play(4);
		 				}
		 				MainMIDlet.vibrate();
					
		 				finished = true;
		 				winSprite.setPosition(position[3],  2, position[11]);
		 				redraw = true;
		 				hitEnemy = i;
		 				hitThisFrame = false;
		 			}
		 		}
		 	}
		}

		// The countdown runs only during live play while the state's timer is active.
		if(!GameCore.paused && !GameCore.gameOver && !levelEnding && !finished && !GameCore.transition && gameState.timerActive) {
			GameCore.timerMillis += GameCore.frameTime;
			
			// A full second has passed: the remainder is carried over and one second is taken from
			// the clock, with the gauge kept at six units per second left.
			if(GameCore.timerMillis > 1000) {
			 	GameCore.timerMillis = GameCore.timerMillis - 1000;
			 	GameCore.timeLeft--;
 			 	GameCore.gauge = GameCore.timeLeft*6; 
			 	
			 	// Idle penalty: at most one 10-point deduction per second tick, each one taking
			 	// 1000 ms off the stored idle time; the score is only reduced while it is
			 	// positive.
			 	if(idleTimer > 1000) {
			 		idleTimer -= 1000;
			 		if(GameCore.score > 0) {
						GameCore.score = GameCore.score - 10;
					}
			 	}
			}
			
			// exploding makes this run once per time-out; if another event already set finished,
			// no second goal is counted.
			if(GameCore.timeLeft <= 0 && !exploding) {
				exploding = true;
				gameOverSprite.setPosition(position[3], position[7], position[11]);
					
				if(!finished) {
					GameCore.goalsReached++;
					if(GameCore.soundOn && GameCore.goalsReached == 1) {
						GameCore.audio.play(4);
					}
					MainMIDlet.vibrate();
					finished = true;
				}
				
				redraw = true;
			}
		}

		if(tracing) {
				//When a chaser reaches the trail, spread a marked section along it from that point.	
				if(!traceStarted) {
					// Only the first chaser found on the trail starts the section, and it bounces
					// back with its velocity reversed.
					for(int i = 0; i < chaserCount; i++) {
						if(chasers[i].onTrail()) {
							traceStarted = true;
							chasers[i].velX = -chasers[i].velX;
							chasers[i].velZ = -chasers[i].velZ;
							
							int chaserX = chasers[i].tileX;
							int chaserZ = chasers[i].tileY;
			
							// Path entries hold {tileY, tileX}, so the chaser's tileY is compared
							// with entry 0; if its cell is not on the trail, both bounds keep
							// their earlier value of -1.
							for(int f = 0; f < pathLength; f++) {
								if(path[f][0] == chaserZ && path[f][1] == chaserX) {
									traceStart = f;
									traceEnd = f;
									traceTimer = 0;
									break;
								}
							}
							break;
						}
					}
				} else {
					// A spread step happens every 100 ms; the early return also skips the tile
					// highlight and the level-ending steps below for this frame.
					traceTimer += GameCore.frameTime;
					
					if(traceTimer < 100) {
						return;
					}
					traceTimer = 0;
					
					// Each step grows the section two cells toward the start (until traceStart is
					// 0 or less) and two toward the player. From a contact at f = 4 on a 10-cell
					// trail the steps give 2..6, 0..8 and 0..10, and the third step ends the
					// attempt because 10 ≥ 9.
					if(traceStart > 0) {
						traceStart--;
						traceStart--;
					}
					traceEnd++; 
					traceEnd++;
					
					if(traceEnd >= pathLength - 1) {
						//The marked section reached the end of the trail.
						if(!finished) {
							GameCore.goalsReached++;
							if(GameCore.soundOn && GameCore.goalsReached == 1) {
								GameCore.audio.play(4);
							}
							finished = true;	
							MainMIDlet.vibrate();
							
							winSprite.setPosition(position[3],  2, position[11]);
							traceStarted = false;
						}
					}
				}
		}
		
		// Staged highlight after a fill: for tileDelay 1 to 5 the claimed cells get flag 2, at 6
		// they get flag 1, and at 7 the stage stops. vertexBytes is copied into the shared vertex
		// array at each step.
		if(tileDelay < 7) {
			if(tileDelay < 6) {
				for(int i = 0; i < dirtyCount; i++) {
					GameCore.setTileFlag(dirtyTiles[i], 2);
				}
			} else {
				for(int i = 0; i < dirtyCount; i++) {
					GameCore.setTileFlag(dirtyTiles[i], 1);
				}
			}
			vertexArray.set(0 , 1156 << 2, vertexBytes);
			tileDelay++;
		}
		
		// Level end runs on gameState.transition over several frames. At 0 it enters state 7 and
		// waits at 1 when rounds remain, or goes straight to 2 when none remain; at any value
		// other than 0 or 1 it resets the player and wanderers into state 1, or pauses into state
		// 3.
		if(levelEnding) {
			// A running slow-down is ended first so enemies start the next attempt at full speed.
			if(slowDown) {
				slowDown = false;
				slowTimer = 0;
				if(GameCore.worldIndex == 0 || GameCore.worldIndex == 1) {
					  for(int i = 0; i < chaserCount; i++) {
					   chasers[i].velX = chasers[i].velX*4;
					   chasers[i].velZ = chasers[i].velZ*4;
					  }
					  for(int i = 0; i < wandererCount; i++) {
					   wanderers[i].velX = wanderers[i].velX*4;
					   wanderers[i].velZ = wanderers[i].velZ*4;
					  }
				}
				else {
					  for(int i = 0; i < chaserCount; i++) {
					   chasers[i].velX = chasers[i].velX*2;
					   chasers[i].velZ = chasers[i].velZ*2;
					  }
					  for(int i = 0; i < wandererCount; i++) {
					   wanderers[i].velX = wanderers[i].velX*2;
					   wanderers[i].velZ = wanderers[i].velZ*2;
					  }	
				}
			}
			if(gameState.transition == 1) {
				return;
			}
			else if(gameState.transition == 0) {
				if(GameCore.round > 0) {
					progress = 0;
					gameState.nextState = 7;
					gameState.enter();
					gameState.transition = 1;
					return;
				}
				else {
					gameState.transition = 2;
					return;
				}
			}
			else {
				gameState.transition = 0;
				levelEnding = false;
				if(GameCore.round > 0) {
					// reset sets redraw, so steering stays off after the restart until redraw is
					// cleared again.
					reset();
					placeWanderers();
					gameState.nextState = 1;
					gameState.enter();
				}
				else {
					GameCore.paused = true;
					redraw = true;
					gameState.nextState = 3;
					gameState.enter();
				}
			}
		}
	}
	
	
	
	
	/**
	 * Selects the window [phaseMinTime, phaseMaxTime] that render keeps ball.animTime inside;
	 * values with no case, such as 2 or 5, leave the window unchanged. Phase 4 also lifts the
	 * player to height 3 when its cell or any of the eight around it is claimed, and phase 10
	 * clears levelReset.
	 */
	public final void setPhase(int toSet) {
		 switch(toSet) {
		  case 0:
			   phaseMinTime = 7601;
			   phaseMaxTime = 8600;
			   break;
		  case 1:
			   phaseMinTime = 0;
			   phaseMaxTime = 800;
			   break;
		  case 3:
	
			   phaseMinTime = 801;
			   phaseMaxTime = 3195;
			   break;
		  case 4:
			   phaseMinTime = 10001;
			   phaseMaxTime = 13400;
			   
			   // The ±1 neighbours are not bounds-checked.
			   int cellX = (int)(ball.transform[3]+GameCore.offsetX);
			   int cellZ = (int)(ball.transform[11]+GameCore.offsetY);
			   
			   // The cells are tested in a fixed order, but every match has the same effect, so
			   // all that matters is whether any of the nine cells is claimed.
			   if(GameCore.grid[cellZ][cellX] == 1) {	    	  
			    ball.setPosition(ball.transform[3],	3,	ball.transform[11]);
			   } else if(GameCore.grid[cellZ][cellX+1] == 1) {
			    ball.setPosition(ball.transform[3],	3,	ball.transform[11]);
			   }
			   else if(GameCore.grid[cellZ][cellX-1] == 1) {
			    ball.setPosition(ball.transform[3],	3,	ball.transform[11]);
			   }
			   else if(GameCore.grid[cellZ+1][cellX] == 1) {
			    ball.setPosition(ball.transform[3],	3,	ball.transform[11]);
			   }
			   else if(GameCore.grid[cellZ-1][cellX] == 1) {
			    ball.setPosition(ball.transform[3],	3,	ball.transform[11]);
			   }
			   else if(GameCore.grid[cellZ+1][cellX+1] == 1) {
			    ball.setPosition(ball.transform[3],	3,	ball.transform[11]);
			   }
			   else if(GameCore.grid[cellZ+1][cellX-1] == 1) {
			    ball.setPosition(ball.transform[3],	3,	ball.transform[11]);
			   }
			   else if(GameCore.grid[cellZ-1][cellX-1] == 1) {
			    ball.setPosition(ball.transform[3],	3,	ball.transform[11]);
			   }
			   else if(GameCore.grid[cellZ-1][cellX+1] == 1) {
			    ball.setPosition(ball.transform[3],	3,	ball.transform[11]);
			   }
			  
			   break;
		  case 11:
			   phaseMinTime = 8601;
			   phaseMaxTime = 10000;
			   break;
		  case 7:
			   phaseMinTime = 16300;
			   phaseMaxTime = 17200;
			   break;
		  case 8:
			   phaseMinTime = 17201;
			   phaseMaxTime = 18800;
			   break;
		  case 9:
			   phaseMinTime = 14201;
			   phaseMaxTime = 16200;
			   break;
		  case 10:
			   phaseMinTime = 13401;
			   phaseMaxTime = 14200;
			   levelReset = false;
			   break;  
		  case 6:
			   phaseMinTime = 18001;
			   phaseMaxTime = 20000;
			   break;
		 }
	}
	
	/** Check if the two given models are within set distance of each other. */
	private static boolean isNear(Model ball, Actor item) {
		// A null item is never near.
		if(item == null) {
			return false;
		}
		// Manhattan distance in the X-Z plane from the translation entries 3 and 11 of each
		// transform. Height is ignored, so callers compare entry 7 themselves. For example, dx 0.6
		// and dz 0.3 give 0.9, which counts as near.
		float xdif = (ball.transform[3] - item.transform[3]);
        if(xdif < 0){xdif = -xdif;}
        float zdif = (ball.transform[11] - item.transform[11]);
        if(zdif < 0){zdif = -zdif;}
        if(xdif+zdif <= 1)
            return true;
        else
            return false;
	}
	
	/**
	 * Same test as isNear with a limit of 2 and no null check; used for the player against pickups
	 * and the exit.
	 */
	private static boolean isNearBy(Model ball, Model sprite) {
		float xdif = (ball.transform[3] - sprite.transform[3]);
        if(xdif < 0){xdif = -xdif;}
        float zdif = (ball.transform[11] - sprite.transform[11]);
        if(zdif < 0){zdif = -zdif;}
        if(xdif+zdif <= 2)
            return true;
        else
            return false;
	}
	
	/** Determine what the player can do next, and move them. */
	public final void steer(int type) {
		// Steering is held off while redraw is set; reset sets it, and render clears it once per
		// finish.
		if(this.redraw) {
			return;
		}
		
		// Saved so that an out-of-bounds move can be undone below.
		savedX = position[3];
		savedY = position[7];
		savedZ = position[11];

		if(!finished && !levelEnding) {
			if(MainMIDlet.sensorFound) {			
				// Tilt drives one axis at a time: whichever of tiltX and tiltY has the larger
				// magnitude.
				if((GameCore.tiltX < 0 ? -GameCore.tiltX : GameCore.tiltX) > (GameCore.tiltY < 0 ? -GameCore.tiltY : GameCore.tiltY)) {
					// Mode 1 reacts to tilt beyond the dead zone; a positive tiltX beyond
					// deadZoneX moves the player toward -X.
					if(GameCore.controlMode == 1) {
						if(GameCore.tiltX > GameCore.deadZoneX){
							// A new X velocity is taken only while X is still, so input can turn
							// the player onto the other axis but never reverse or restart its
							// current one.
							if(velX == 0){
								velX = speedUp == true ? -10f : -8.5f;
								velZ = 0;
							}
						}
						else if(GameCore.tiltX < -GameCore.deadZoneX){
							if(velX == 0){
								velX = speedUp == true ? 10f : 8.5f;
								velZ = 0;
							}
						}
					}
					else {
						// Other modes react only to tilt strictly between 0 and the dead zone on
						// one side, with the sign mapping reversed from mode 1 on both axes.
						if(GameCore.tiltX < GameCore.deadZoneX && GameCore.tiltX > 0){
						if(velX == 0){
							velX = speedUp == true ? 10f : 8.5f;
			                velZ = 0;
						}
					    }
					    else if(GameCore.tiltX > -GameCore.deadZoneX && GameCore.tiltX < 0){
					    	if(velX == 0){
					    		velX = speedUp == true ? -10f : -8.5f;
					    		velZ = 0;
					    	}
					    }
					}
				}
				else {
					if(GameCore.controlMode == 1) {
						 if(GameCore.tiltY < -GameCore.deadZoneY){
							if(velZ == 0){	
								velZ = speedUp == true ? -10f : -8.5f;
							    velX = 0;
							}
					    }
					    else if(GameCore.tiltY > GameCore.deadZoneY){
					     if(velZ == 0){
				            velZ = speedUp == true ? 10f : 8.5f;
				            velX = 0;
				         }
					   }
					}
					else {
						if(GameCore.tiltY < GameCore.deadZoneY && GameCore.tiltY > 0){
							if(velZ == 0){	
								velZ = speedUp == true ? -10f : -8.5f;
							    velX = 0;
						    }
					    }
					    else if(GameCore.tiltY > -GameCore.deadZoneY && GameCore.tiltY < 0){
					     if(velZ == 0){
				            velZ = speedUp == true ? 10f : 8.5f;
				            velX = 0;
				         }
					    }
					}        			
				}    				
			}
			else if((type & 1) != 0){
				if(velZ == 0){
					velZ = -10f;
					velX = 0;
				}
			}
			else if((type & 2) != 0){
				if(velZ == 0){
					velZ = 10f;
				    velX = 0;
				}
			}
			else if((type & 4) != 0){
				if(velX == 0){
					velZ = 0;
					velX = -10f;
				}
			}
			else if((type & 8) != 0){
				if(velX == 0){
					velZ = 0;
					velX = 10f;
				}
			}
		
			// A nonzero velocity on exactly one axis keeps the two values different. Only the
			// stopped state (0, 0) makes them equal, and it selects phase 0 and accumulates
			// idleTimer.
			if(velX != velZ) {
				idleTimer = 0;
				setPhase(1);
			}
			else {
				idleTimer += GameCore.frameTime;
				setPhase(0);
			}
		
			// Writes the translation entries of position directly; entry 7 (height) is not
			// changed.
			position[3] += GameCore.scale*velX;
			//Y-position doesn't need calculating by velocities
			position[11] += GameCore.scale*velZ;
			
			//if player out of bounds, move them back into bounds
			if(position[3] <= -16 || position[3] >= 16 || position[11] >= 16 || position[11] <= -16) {
				ball.setPosition(savedX, savedY, savedZ);
			}
			else {	
				// The camera follows by part of the move, 0.65 in X and 0.60 in Z, and only when
				// the move is kept.
				GameCore.playCamera.translate(GameCore.scale*0.65f*velX, 0.0f, GameCore.scale*0.60f*velZ);
			}
		}
		
		// Grid cell of the player: world coordinate plus offset, truncated toward zero.
		tileX = (int)(position[3]+GameCore.offsetX);
		tileY = (int)(position[11]+GameCore.offsetY);
		
		//Rotate and scale player based on direction.
		if(!redraw) {
			// With one axis always zero, at most one of these branches applies; a stopped player
			// keeps its last facing.
			if(velZ < 0) {
				ball.resetTransform();
				ball.scale(1.2f, 1.2f, 1.0f);
			}
			if(velZ > 0) {			
				ball.resetTransform();
				ball.scale(1.2f, 1.2f, 1.0f);
				ball.rotate(180.0f, 0.0f, 1.0f, 0.0f);
			}
			if(velX < 0) {
				ball.resetTransform();
				ball.scale(1.2f, 1.2f, 1.0f);
				ball.rotate(90.0f, 0.0f, 1.0f, 0.0f);
			}
			if(velX > 0) {			
				ball.resetTransform();
				ball.scale(1.2f, 1.2f, 1.0f);
				ball.rotate(-90.0f, 0.0f, 1.0f, 0.0f);
			}
		}

		//Stop the player on claimed land.
		if(GameCore.grid[tileY][tileX] == 1) {
			// Standing on claimed land stops the player; the trail, if any, is closed further
			// down.
			velX = velZ = 0;
		}
	
		//Stop any need for re-processing if the player didn't move tiles.
		if(lastX == tileX && lastY == tileY) {
			return;
		}

		lastX = tileX; lastY = tileY;
	
		//If the player is in no mans land, start tracing the border of the new land they are making.
		if(GameCore.grid[tileY][tileX] == 0 && !tracing) {
			// Stepping from claimed land onto open ground starts a new trail.
			tracing = true;
			pathLength = 0;
		}
		
		if(!tracing) {
			return;	
		}
		else if(GameCore.grid[tileY][tileX] == 0) { //If the player is in no mans land (after starting a trace), add this land into the array.
				// The cell is marked as trail (2) so that crossing it again is detected, and {row,
				// column} is appended to path.
				GameCore.grid[tileY][tileX] = 2;
				path[pathLength][0] = tileY;
				path[pathLength][1] = tileX;
				pathLength++;	
				return;
		}
		
		else if(GameCore.grid[tileY][tileX] == 2) {
			// Entering a cell of one's own trail ends the attempt.
			if(!finished) {
				GameCore.goalsReached++;
				if(GameCore.soundOn && GameCore.goalsReached == 1) {
					GameCore.audio.play(4);
				}
				finished = true;	
				MainMIDlet.vibrate();
				
				winSprite.setPosition(position[3],  2, position[11]);
			}
			return;
		}
		else if(GameCore.grid[tileY][tileX] != 1) {
			return;
		}
		
		// The player has reached claimed land with a trail open, so the trail is closed.
		tracing = false;
		
		//Find out how much of this level we have completed so far.
		float oldFilled = GameCore.filled;
		claimPath();
		float addition = (GameCore.filled - oldFilled);
		addition = addition/GameCore.totalTiles;
		addition = addition*100;
		progress += addition;
		
		// Bonus threshold per round: 8 percent in round 1, then 15 × (round - 1), up to 135 in
		// round 10; other round values never arm the bonus.
		switch(GameCore.round) {
			case 1:
			 	if(progress > 8.00f) {
			 		bonusReady = true;
			 	}		
			 break;
			case 2:
			 	if(progress > 15.00f) {
				 	bonusReady = true;
			 	}				
			 break;
			case 3:
			 	if(progress > 30.00f) {
				 	bonusReady = true;
			 	}		 								
			 break;
			case 4:
			 	if(progress > 45.00f) {
			 	 	bonusReady = true;
			 	}						
			 break;
			case 5:
			 	if(progress > 60.00f) {
				 	bonusReady = true;
			 	}		 								
			 break;
			case 6:
			 	if(progress > 75.00f) {
				 	bonusReady = true;
			 	}							
			 break;
			case 7:
			 	if(progress > 90.00f) {
				 	bonusReady = true;
			 	}		 								
			 break;
			case 8:
			 	if(progress > 105.00f) {
				 	bonusReady = true;
			 	}										
			 break;
			case 9:
			 	if(progress > 120.00f) {
				 	bonusReady = true;
			 	}		 								
			 break;
			case 10:
			 	if(progress > 135.00f) {
				 	bonusReady = true;
			 	}					
			 break;
		}
	}
	
	/** Claim the traced path and fill the enclosed land. */
	private void claimPath() {
		
		// Trail cells outside the marked section become claimed land (flag 11, counted in filled),
		// and the marked ones go back to open ground. With no section both bounds are -1, so every
		// trail cell is claimed.
		for(int i = 0; i < pathLength; i++) {
			if(i < traceStart || i > traceEnd){
				GameCore.grid[path[i][0]][path[i][1]] = 1;
				GameCore.filled++;
				GameCore.setTileFlag(path[i][1] + (34*path[i][0]), 11);
			} else {
				GameCore.grid[path[i][0]][path[i][1]] = 0;
			}
		}
		
		// Trail state is cleared before the fill so these cells are no longer treated as trail.
		traceStarted 	= false;
		traceStart 		= -1;
		traceEnd	 	= -1;
		pathLength = 0;

		//Flood fill for all enemies.
		for(int c = 0; c < chaserCount; c++) {
		    // Each flood fill sets bits 0x30 on every open cell an enemy can reach; those cells
		    // stay open, and every other open cell counts as enclosed.
		    floodFill((int)(chasers[c].transform[3]+GameCore.offsetX), (int)(chasers[c].transform[11]+GameCore.offsetX));
		}
		// The target also seeds a fill in world 2, and in world 3 on the listed stages.
		if(GameCore.worldIndex == 2) {
			floodFill((int)(targetActor.transform[3]+GameCore.offsetX), (int)(targetActor.transform[11]+GameCore.offsetX));
		}
		if(GameCore.worldIndex == 3) {
			if(GameCore.stage == 0 || GameCore.stage == 4 || GameCore.stage == 8 || GameCore.stage == 12 || GameCore.stage == 16 || GameCore.stage == 3 || GameCore.stage == 7 || GameCore.stage == 11 || GameCore.stage == 15 || GameCore.stage == 19) {
				floodFill((int)(targetActor.transform[3]+GameCore.offsetX), (int)(targetActor.transform[11]+GameCore.offsetX));
			}
		}
		
		
		//Finish the highlight of the most recently filled tiles.
		if(tileDelay < 7) {
			// A highlight that is still running gets flag ((6 - tileDelay) << 1) + 1 on its cells
			// before the list is replaced; for example, tileDelay 3 gives 7 and tileDelay 6 gives
			// 1.
			for(int i = 0; i < dirtyCount; i++) {
				GameCore.setTileFlag(dirtyTiles[i], (((6-tileDelay) << 1) +1));
			}
			vertexArray.set(0 , 1156 << 2, vertexBytes);
		}
		
		// The staged highlight restarts for the cells claimed below.
		tileDelay = 1;
		dirtyCount = 0;
		
		//Find all land which wasn't labeled as not being part of the player's land boundaries.
		//Remove it, and record that it was cleared by the player.
		fill: {
			// tileX and tileY are the player's cell and stay fixed for the whole loop, so
			// isBlocked gives one answer: either the loop leaves at its first cell before changing
			// anything, or it visits every cell.
			for(int y = 0; y < 34; y++) {
				for(int x = 0; x < 34; x++) {
					if(GameCore.isBlocked(tileX, tileY)) {
						break fill; //Skip the fill and the score update.
					}
					if(GameCore.grid[y][x] == 48) { //Labeled not to clear.
						GameCore.grid[y][x] = 0; //Remove the label.
					}
					else if(GameCore.grid[y][x] == 0) { //Completed land.
							GameCore.grid[y][x] = 1; //Label as being part of the player's land boundaries.
							// Each enclosed cell is listed for the staged highlight in
							// updateFrame.
							dirtyTiles[dirtyCount]  = x + (y * 34);
							dirtyCount++;
					}
				}
			}
			
			// filled grows by the enclosed cells; the trail cells were already counted above.
			GameCore.filled += dirtyCount;
		
			// Timed games update no percent and earn no points from claiming.
			if(!GameCore.timed) {
				int prev = GameCore.percent;
				GameCore.percent = (int)(GameCore.filled/GameCore.totalTiles*100);
				// Each newly claimed percent is worth 90 points, added to what is still unpaid.
				// updateFrame pays this budget out in steps of 10 or 100 per frame.
				scoreBudget += 90*(GameCore.percent - prev);
			}
		}
		
		//Re-create the ground mesh.
		buildMesh();
		
		// An item below height 2.5 whose cell was just claimed is set to height 3, the height at
		// which render stops items falling over claimed land.
		for(int i = 0; i < 6; i++) {
			if(!activeItems[i]) {
				continue;
			}
			int pickupX = (int)(GameCore.actors[i].transform[3] + GameCore.offsetX);
			int pickupY = (int)(GameCore.actors[i].transform[11] + GameCore.offsetY);
			if(GameCore.grid[pickupY][pickupX] == 1 && GameCore.actors[i].getY() < 2.5f) {
				GameCore.actors[i].setPosition(GameCore.actors[i].transform[3], 3, GameCore.actors[i].transform[11]);
			}
		}
		
	}
	
	//2D flood fill.
	private void floodFill(int x, int y) {
		// A cell with bit 0 (claimed) or bits 0x30 (already filled) stops the fill. The trail
		// value 2 has neither bit, but claimPath has already turned the trail into 0s and 1s.
		if((GameCore.grid[y][x] & 0x00000031) != 0){return;} //Stop filling if the cell isn't empty.
		int leftx = x; int rightx = x;
		// These scans, and the row steps below, need a stopping cell before the grid edge.
		while((GameCore.grid[y][leftx] & 0x00000031) == 0) { leftx--; } //Extend left until a wall is hit.
		while((GameCore.grid[y][rightx] & 0x00000031) == 0){  rightx++; } //Extend right until a wall is hit.
		//Step back inside the left wall.
		if(leftx < x){leftx++;}
		int minx = leftx; int maxx = rightx;
		if(rightx < leftx) { //Order the bounds.
			minx = rightx; //Swap variables.
			maxx = leftx;
			}
			//Mark the span as reachable.
			for(leftx = minx; leftx < maxx; leftx++) {
			GameCore.grid[y][leftx] |= 0x00000030;
		}
		//Continue in the rows above and below.
		for(leftx = minx; leftx < maxx; leftx++) {
			// The fill recurses into the rows above and below for each cell of the span; marked
			// cells return at once, but recursion depth grows with the filled area.
			floodFill(leftx, y-1); floodFill(leftx, y+1);
		}
	}
	
	/** Build the triangle strips for the edges of the player's land. */
	public static void buildMesh() {
		//Triangles count.
		int indexSize = 0;
		
		//Current vertices to use.
		int vertexOffset = 0;
		
		//Offsets of vertices.
		int[] offsets_t = new int[16];
		// Vertex offsets 0-7 within a cell's block of eight: entries 0-3 build the top face, 4-7
		// the bottom, 8-11 the right and 12-15 the left; entries 0 and 12 stay 0.
		offsets_t[1]  = 1;
	    offsets_t[2]  = 2;
	    offsets_t[3]  = 3;
	    offsets_t[4]  = 4;
	    offsets_t[5]  = 5;
	    offsets_t[6]  = 6;
	    offsets_t[7]  = 7;
	    offsets_t[8]  = 1;
	    offsets_t[9]  = 7;
	    offsets_t[10] = 3;
	    offsets_t[11] = 5;
	    offsets_t[13] = 2;
	    offsets_t[14] = 6;
	    offsets_t[15] = 4;
	
		
		//Loop through and generate the indices.
		for(int y = 0; y < 34; y++) {
			for(int x = 0; x < 34; x++) {
				//If the player owns this land.
				if(GameCore.grid[y][x] == 1) {			
					// A claimed cell gets one 4-index strip for each side that faces open ground
					// (0) or the grid edge; sides facing claimed land, trail or any other value
					// get none.
					int seriesIndices = 0;
					//Top face.
					if(y+1 < 34 && GameCore.grid[y+1][x] == 0) {
						for(int i = 0;  i < 4; i++) {
							// vertexOffset adds 7 for each earlier cell, so the base y × 34 + x +
							// vertexOffset is 8 × the cell's index. For example, cell (x 1, y 0)
							// uses vertices 8-15, and its top face gets indices 8, 9, 10, 11.
							triangleIndices[indexSize + seriesIndices] = (y*34)+(x + offsets_t[i]) + vertexOffset;
							seriesIndices++;
						}
						indexSize +=4;
					}
					else if(y+1 > 33) {
						for(int i = 0;  i < 4; i++) {
							triangleIndices[indexSize + seriesIndices] = (y*34)+(x + offsets_t[i]) + vertexOffset;
							seriesIndices++;
						}
						indexSize +=4;	
					}
					
					//Bottom face.
					if(y-1 >= 0 && GameCore.grid[y-1][x] == 0) {
						seriesIndices = 0;
						for(int i = 4;  i < 8; i++) {
							triangleIndices[indexSize + seriesIndices] = (y*34)+(x + offsets_t[i]) + vertexOffset;
							seriesIndices++;
						}
						indexSize +=4;
					}
					else if(y-1 < 0) {
						seriesIndices = 0;
						for(int i = 4;  i < 8; i++) {
							triangleIndices[indexSize + seriesIndices] = (y*34)+(x + offsets_t[i]) + vertexOffset;
							seriesIndices++;
						}
						indexSize +=4;
					}
					
					//Right face.
					if(x+1 < 34 && GameCore.grid[y][x+1] == 0) {
						seriesIndices = 0;
						for(int i = 8; i < 12; i++) {
							triangleIndices[indexSize + seriesIndices] = (y*34)+(x + offsets_t[i]) + vertexOffset;
							seriesIndices++;
						}
						indexSize +=4;
					}
					else if(x+1 > 33) {
						seriesIndices = 0;
						for(int i = 8; i < 12; i++) {
							triangleIndices[indexSize + seriesIndices] = (y*34)+(x + offsets_t[i]) + vertexOffset;
							seriesIndices++;
						}
						indexSize +=4;
					}
					
					//Left face.
					if(x-1 >= 0 && GameCore.grid[y][x-1] == 0) {
						seriesIndices = 0;
						for(int i = 12; i < 16; i++) {
							triangleIndices[indexSize + seriesIndices] = (y*34)+(x + offsets_t[i]) + vertexOffset;
							seriesIndices++;
						}
						indexSize +=4;
					}
					else if(x-1 < 0) {
						seriesIndices = 0;
						for(int i = 12; i < 16; i++) {
							triangleIndices[indexSize + seriesIndices] = (y*34)+(x + offsets_t[i]) + vertexOffset;
							seriesIndices++;
						}
						indexSize +=4;
					}
					
				}
				// Advanced for every cell, claimed or not, to keep the eight-per-cell numbering.
				vertexOffset += 7;
			}
		}					
		
		//Get rid of the unnecessary buffer space, and create the ground mesh.
		int[] indicesSet = new int[indexSize];
		// Only the indices written are copied out; each strip has exactly four, giving indexSize /
		// 4 strips.
		System.arraycopy(triangleIndices, 0, indicesSet, 0, indexSize);
		
		int[] stripLengths = new int[indexSize/4];
		for(int i = 0; i < stripLengths.length; i++) {
			stripLengths[i] = 4;
		}
		
		strips = new TriangleStripArray(indicesSet, stripLengths);
	}
	
	/** Check pickups against the player and the enemies. */
	public final void checkPickups() {
		// Slots 0-5 of GameCore.actors; empty slots are skipped entirely.
		for(int i = 0; i < 6; i++) {
			if(!activeItems[i]) {
				continue;
			}
			// The player collects an item less than 2 above it, when the player is below height 3
			// and within Manhattan distance 2.
			if((GameCore.actors[i].transform[7] - position[7]) < 2 && ball.transform[7] < 3) {
			      if(isNearBy(ball, GameCore.actors[i])) {
				      if(GameCore.soundOn && (Settings.soundMode == 1 || Settings.soundMode == 2)) {
						GameCore.audio.stop();
						GameCore.audio.play(0);
					 }	
					  // Effect by slot: 0 slows the enemies, 1 speeds up the player, 2 picks a
					  // random effect, 3 grants a score budget, 4 adds time and 5 adds a round.
					  switch(i) {
						    case 0:
							     // Collecting another slow-down while already slowed only restarts
							     // the 7000 ms timer, so speeds are never divided twice.
							     if(!slowDown) {
								     slowDown = true;
								     if(GameCore.worldIndex < 2) {
									     for(int c = 0; c < chaserCount; c++) {
										      chasers[c].velX = chasers[c].velX/4; chasers[c].velZ = chasers[c].velZ/4;
									     }
									     for(int w = 0; w < wandererCount; w++) {
										      wanderers[w].velX = wanderers[w].velX/4; wanderers[w].velZ = wanderers[w].velZ/4;
									     }
								     }
								     else {
									     for(int c = 0; c < chaserCount; c++) {
										      chasers[c].velX = chasers[c].velX/2; chasers[c].velZ = chasers[c].velZ/2;
									     }
									     for(int w = 0; w < wandererCount; w++) {
										      wanderers[w].velX = wanderers[w].velX/2; wanderers[w].velZ = wanderers[w].velZ/2;
									     }								
								     }	
							     }
							     effectActive[0] = true;
							     pickups[0].setPosition(GameCore.actors[i].transform[3],  GameCore.actors[i].transform[7], GameCore.actors[i].transform[11]);
							     spawnTimer0 = 0; slowTimer = 0;
							     if(powerUses[0] < 2)
								     powerUses[0]++;
							break;
						case 1:	   
							     speedUp = true;        	 
							     effectActive[1] = true;
							     pickups[1].setPosition(GameCore.actors[i].transform[3],  GameCore.actors[i].transform[7], GameCore.actors[i].transform[11]);
							     spawnTimer1 = 0; speedBoostTimer = 0;
							     if(powerUses[1] < 2)
								     powerUses[1]++;
						break;
						case 2:
							 spawnTimer2 = 0; 
							 int maxChoice;
							 // Choice 8 is possible only while percent is at most 60 and round is
							 // above 1; otherwise the choices are 0-7. Choices 0, 1, 3, 4 and 5
							 // match the fixed slot effects, except that 5 leaves bonusReady as it
							 // is; 2 and 7 enter state 2, 6 enters state 6 and 8 enters state 5.
							 maxChoice = (GameCore.percent <= 60 && GameCore.round > 1) ? 9 : 8;
							 switch(GameCore.random.nextInt(maxChoice)) {
							  
							 
							  case 0:
								  if(!slowDown) {
									  slowDown = true;
									  if(GameCore.worldIndex < 2) {
						      		  	  for(int c = 0; c < chaserCount; c++) {
						      		  		  // The divisor matches the multiplier of the restore
						      		  		  // in updateFrame.
						      		  		  chasers[c].velX = chasers[c].velX/4; chasers[c].velZ = chasers[c].velZ/4;
						      		  	  }
						      		  	  for(int w = 0; w < wandererCount; w++) {
						      		  		  wanderers[w].velX = wanderers[w].velX/4; wanderers[w].velZ = wanderers[w].velZ/4;
						      		  	  }
									  }
									  else {
						      		  	  for(int c = 0; c < chaserCount; c++) {
						      		  		  chasers[c].velX = chasers[c].velX/2; chasers[c].velZ = chasers[c].velZ/2;
						      		  	  }
						      		  	  for(int w = 0; w < wandererCount; w++) {
						      		  		  wanderers[w].velX = wanderers[w].velX/2; wanderers[w].velZ = wanderers[w].velZ/2;
						      		  	  }								
									  }	
								  }
								  effectActive[0] = true;
								  pickups[0].setPosition(GameCore.actors[i].transform[3],  GameCore.actors[i].transform[7], GameCore.actors[i].transform[11]);
								  spawnTimer0 = 0; slowTimer = 0;
							  break;
							  case 1:	 
								  speedUp = true;       	 
								  effectActive[1] = true;
								  pickups[1].setPosition(GameCore.actors[i].transform[3],  GameCore.actors[i].transform[7], GameCore.actors[i].transform[11]);
								  spawnTimer1 = 0; speedBoostTimer = 0;
							  break;
							  case 4:
								  if(GameCore.worldIndex < 2) {
									  GameCore.timeLeft += 30;
								  }
								  else {
									  GameCore.timeLeft += 45;
								  }
								  GameCore.gauge = GameCore.timeLeft*6;
								  effectActive[3] = true;
								  pickups[3].setPosition(GameCore.actors[i].transform[3],  GameCore.actors[i].transform[7], GameCore.actors[i].transform[11]);
								  spawnTimer4 = 0;
							  break;		    
							  case 3:
								  if(!GameCore.timed) {
									  // This replaces any unpaid budget rather than adding to it;
									  // updateFrame pays it as ten steps of 100.
									  scoreBudget = 1000;
								  }				    
        						  effectActive[2] = true;
        						  pickups[2].setPosition(GameCore.actors[i].transform[3],  GameCore.actors[i].transform[7], GameCore.actors[i].transform[11]);
        						  spawnTimer3 = 0;
							  break;
							  case 5:
								  progress = 0;
								  GameCore.round++;
								  effectActive[4] = true;
								  pickups[4].setPosition(GameCore.actors[i].transform[3],  GameCore.actors[i].transform[7], GameCore.actors[i].transform[11]);
							  break;
							  case 8:
								  gameState.nextState = 5;
								  gameState.enter();
							  break;
							  case 2:
							  case 7:
								  gameState.nextState = 2;
								  gameState.enter();	
							  break;
							  case 6:
								  gameState.nextState = 6;
								  gameState.enter();	
							  break;
							 }
							    if(powerUses[2] < 2)
								     powerUses[2]++;
						break;
						case 3:
							 if(!GameCore.timed) {
								  scoreBudget = 1000;
							 }				    
							 effectActive[2] = true;
							 pickups[2].setPosition(GameCore.actors[i].transform[3],  GameCore.actors[i].transform[7], GameCore.actors[i].transform[11]);
							 spawnTimer3 = 0;
							 if(powerUses[3] < 2)
							     powerUses[3]++;
						 break;
						case 4:			    
							 if(GameCore.worldIndex < 2) {
								  GameCore.timeLeft += 30;
							 }
							 else {
								  GameCore.timeLeft += 45;
							 }
							 GameCore.gauge = GameCore.timeLeft*6;
							 spawnTimer4 = 0;
						     effectActive[3] = true;
						     pickups[3].setPosition(GameCore.actors[i].transform[3],  GameCore.actors[i].transform[7], GameCore.actors[i].transform[11]);
						     if(powerUses[4] < 2)
							     powerUses[4]++;
						break;
						case 5:						
							 progress = 0;
							 // A round gained this way also cancels any bonus armed in the
							 // meantime, and progress starts again from 0.
							 GameCore.round++;
							 bonusReady = false;      	  
							 effectActive[4] = true;
							 pickups[4].setPosition(GameCore.actors[i].transform[3],  GameCore.actors[i].transform[7], GameCore.actors[i].transform[11]);
							 if(powerUses[5] < 2)
							     powerUses[5]++;
						break;
				    }
				    
					// Collected: the slot empties, and its spawn timer was reset above where it
					// has one.
					activeItems[i] = false;
					if(GameCore.worldIndex == 0 || GameCore.worldIndex == 1 || GameCore.worldIndex == 2 || GameCore.worldIndex == 3) {
						// On stage 0 a collection sets tipState to 1 unless it is already 3.
						if(GameCore.stage == 0 && GameCore.tipState != 3) {
							GameCore.tipState = 1;
						}
						gameState.selectedItem = i;
					}
			      }
		     }
			 // Enemies that reach an item destroy it: height gap under 2 and Manhattan distance ≤
			 // 1.
			 for(int e = 0; e < chaserCount; e++) {
			  if((GameCore.actors[i].transform[7] - chasers[e].transform[7]) < 2 && isNear(GameCore.actors[i], chasers[e])) {		    
				   if(GameCore.soundOn && (Settings.soundMode == 1 || Settings.soundMode == 2)) {
					GameCore.audio.stop();
					GameCore.audio.play(1);
				   }
				   // Destroying an item restarts that slot's spawn wait; for slot 5 it instead
				   // drops the armed bonus and the progress toward it.
				   switch(i) {
				    case 0:
				    	      spawnTimer0 = 0;
				    		  hitEffect.setPosition(chasers[e].getX(), chasers[e].getY(), chasers[e].getZ()); hitEffect.animTime = 0;
				    break;
				    case 1:	   
							  spawnTimer1 = 0;       	 
							  hitEffect.setPosition(chasers[e].getX(), chasers[e].getY(), chasers[e].getZ()); hitEffect.animTime = 0;
					break;
					case 2:
						     spawnTimer2 = 0;       	  
						     hitEffect.setPosition(chasers[e].getX(), chasers[e].getY(), chasers[e].getZ()); hitEffect.animTime = 0;
					break;
					case 3:
						     spawnTimer3 = 0;
						     hitEffect.setPosition(chasers[e].getX(), chasers[e].getY(), chasers[e].getZ()); hitEffect.animTime = 0;
				    break;
				    case 4:				    
						     spawnTimer4 = 0;
						     hitEffect.setPosition(chasers[e].getX(), chasers[e].getY(), chasers[e].getZ()); hitEffect.animTime = 0;
					break;
					case 5:						
						     bonusReady = false; progress = 0;      	  
						     hitEffect.setPosition(chasers[e].getX(), chasers[e].getY(), chasers[e].getZ()); hitEffect.animTime = 0;
					break;
			       }
				   
				   // The hit effect takes this slot's colour.
				   setItemColor(itemColors[i]);
				   
				   activeItems[i] = false;
				   itemHit = true;
			  }
		     }
			// Wanderers destroy items by the same rule as chasers.
			for(int e = 0; e < wandererCount; e++) {
			  if((GameCore.actors[i].transform[7] - wanderers[e].transform[7]) < 2 && isNear(GameCore.actors[i], wanderers[e])) {		    
				   if(GameCore.soundOn && (Settings.soundMode == 1 || Settings.soundMode == 2)) {
					GameCore.audio.stop();
					GameCore.audio.play(1);
				   }
				   switch(i) {
				    case 0:
				    	      spawnTimer0 = 0;
				    		  hitEffect.setPosition(wanderers[e].getX(), wanderers[e].getY(), wanderers[e].getZ()); hitEffect.animTime = 0;
				    break;
				    case 1:	   
							  spawnTimer1 = 0;       	 
							  hitEffect.setPosition(wanderers[e].getX(), wanderers[e].getY(), wanderers[e].getZ()); hitEffect.animTime = 0;
					break;
					case 2:
						     spawnTimer2 = 0;       	  
						     hitEffect.setPosition(wanderers[e].getX(), wanderers[e].getY(), wanderers[e].getZ()); hitEffect.animTime = 0;
					break;
					case 3:
						     spawnTimer3 = 0; 
						     hitEffect.setPosition(wanderers[e].getX(), wanderers[e].getY(), wanderers[e].getZ()); hitEffect.animTime = 0;
				    break;
				    case 4:				    
						     spawnTimer4 = 0; 
						     hitEffect.setPosition(wanderers[e].getX(), wanderers[e].getY(), wanderers[e].getZ()); hitEffect.animTime = 0;
					break;
					case 5:						
						     bonusReady = false; progress = 0; 
						     hitEffect.setPosition(wanderers[e].getX(), wanderers[e].getY(), wanderers[e].getZ()); hitEffect.animTime = 0;
					break;
			       }
				   
				   setItemColor(itemColors[i]);
				   
				   activeItems[i] = false;
				   itemHit = true;
			  }
		     }
	    }
	}
	
	/** Check if the player has reached the level goal. */
	public final void checkExit() {
	  // Manhattan distance ≤ 2 to the exit sprite ends the attempt once; finished and levelEnding
	  // block any repeat.
	  if(isNearBy(ball, exitSprite)) {
		   if(!finished && !levelEnding) {
		    GameCore.goalsReached++;
		    if(GameCore.soundOn && GameCore.goalsReached == 1) {
				GameCore.audio.play(4);
			 }
		    MainMIDlet.vibrate();
	
		    finished = true;
		    winSprite.setPosition(position[3],  2, position[11]);
		   }
	    }
	 }
	
	/**
	 * Ends the attempt when the player is within Manhattan distance 1 of the target; a null target
	 * never triggers.
	 */
	public final void checkTarget() {
		  if(isNear(ball, targetActor)) {
			  if(!finished && !levelEnding) {
			    GameCore.goalsReached++;
			    if(GameCore.soundOn && GameCore.goalsReached == 1) {
					GameCore.audio.play(4);
				 }
			    MainMIDlet.vibrate();
	
			    finished = true;
			    winSprite.setPosition(position[3],  2, position[11]);
			 }
		  }
	}
	
	/**
	 * Destroys any active item the target touches (height gap under 2, distance ≤ 1), with the
	 * same per-slot resets and hit effect as enemy contact in checkPickups; targetActor must be
	 * set.
	 */
	public final void checkTargetHits() {
	    for(int i = 0; i < 6; i++) {
	    	if((GameCore.actors[i].transform[7] - targetActor.transform[7]) < 2) {
	    		if(activeItems[i] && isNear(GameCore.actors[i], targetActor)) {
	    			switch(i) {
	    				case 0:
							 spawnTimer0 = 0;
							 hitEffect.setPosition(targetActor.getX(), targetActor.getY(), targetActor.getZ()); hitEffect.animTime = 0;
						break;
	    				case 1:
							 spawnTimer1 = 0; 
							 hitEffect.setPosition(targetActor.getX(), targetActor.getY(), targetActor.getZ()); hitEffect.animTime = 0;
						break;
	    				case 2:
						     spawnTimer2 = 0;
							 hitEffect.setPosition(targetActor.getX(), targetActor.getY(), targetActor.getZ()); hitEffect.animTime = 0;
						break;
	    				case 3:
	    					 spawnTimer3 = 0; 
	    					 hitEffect.setPosition(targetActor.getX(), targetActor.getY(), targetActor.getZ()); hitEffect.animTime = 0;
						break;
	    				case 4:
						     spawnTimer4 = 0; 
	    					 hitEffect.setPosition(targetActor.getX(), targetActor.getY(), targetActor.getZ()); hitEffect.animTime = 0;
						break;
	    				case 5:
						     bonusReady = false; progress = 0; 
	    					 hitEffect.setPosition(targetActor.getX(), targetActor.getY(), targetActor.getZ()); hitEffect.animTime = 0;
						break;
			       }
					   
				   setItemColor(itemColors[i]);
				   
				   activeItems[i] = false;
				   itemHit = true;
	    		}
	    	}
	    }
	}
	
	/** Spawn pickups onto the field. */
	public final void spawnEntities() {
		// Empty slots count up their wait, while full slots keep their timers where they were.
		if(!activeItems[0]) spawnTimer0 += GameCore.frameTime; 
		if(!activeItems[1]) spawnTimer1 += GameCore.frameTime; 
		if(!activeItems[2]) spawnTimer2 += GameCore.frameTime; 
		if(!activeItems[3]) spawnTimer3 += GameCore.frameTime; 
		if(!activeItems[4]) spawnTimer4 += GameCore.frameTime; 

		//Slow down.
		if(spawnTimer0 > spawnLimitA) {
		 // The slot 0 timer is compared even while the slot is full, but only an empty slot is
		 // refilled.
		 boolean canPlace = false;
		 
		 if(!activeItems[0]) {
			 spawnTimer0 = 0;
			 int enemyPosX, enemyPosZ;
			 
			 while(true) {
					 // A random cell 0-33 is drawn on each axis, and the world coordinate is cell
					 // - offset + 0.5, the cell centre; adding the offset back and truncating
					 // returns the same cell.
					 enemyPosX = GameCore.random.nextInt(34);
					 enemyPosZ = GameCore.random.nextInt(34);
					 GameCore.actors[0].transform[3] =  enemyPosX - GameCore.offsetX + 0.5f;
					 GameCore.actors[0].transform[11] = enemyPosZ - GameCore.offsetY + 0.5f;
				 
				 //Simply choose a position.
				 canPlace = true;
				 // A cell is refused only when it matches slot 1's cell while slot 1 is active;
				 // slots 1-5 check against slot 0 instead, and other overlaps are allowed. The
				 // loop draws again until a cell is accepted.
				 if(canPlace) {
					 //Collision with other items.
					 int x = (int)(GameCore.actors[1].transform[3] + GameCore.offsetX);
					 int y = (int)(GameCore.actors[1].transform[11] + GameCore.offsetY);
						
					 if(enemyPosX == x && enemyPosZ == y) {
						 if(activeItems[1]) {
							 canPlace = false;
						 }
						 else {
							 canPlace = true;
						 }
					 }
					 else {
						 canPlace = true;
					 }
				 }
				 
				 if(canPlace) {
					 activeItems[0] = true;
					 // New items start at height 25 and fall in render.
					 GameCore.actors[0].transform[7] = 25;
					 break;
				 }
			 }
		 }
		}
	
		//Speed up.
		if(spawnTimer1 > spawnLimitB) {
		 boolean canPlace = false;
		
		 if(!activeItems[1]) {
			 spawnTimer1 = 0;
		 
			 while(true) {
				 int enemyPosX, enemyPosZ;
					 enemyPosX = GameCore.random.nextInt(34);
					 enemyPosZ = GameCore.random.nextInt(34);
					 GameCore.actors[1].transform[3] =  enemyPosX - GameCore.offsetX + 0.5f;
					 GameCore.actors[1].transform[11] = enemyPosZ - GameCore.offsetY + 0.5f;
			 
				 canPlace = true;
				 if(canPlace) {
					 //Collision with other items.
					 int x = (int)(GameCore.actors[0].transform[3] + GameCore.offsetX);
					 int y = (int)(GameCore.actors[0].transform[11] + GameCore.offsetY);
					
					 if(enemyPosX == x && enemyPosZ == y) {
						 if(activeItems[0]) {
							 canPlace = false;
						 }
						 else {
							 canPlace = true;
						 }
					 }
					 else {
						 canPlace = true;
					 }
				 }
				 if(canPlace) {
					 activeItems[1] = true;
					 GameCore.actors[1].transform[7] = 25;
					 break;
				 }
			}
		  }
		}
		
		//Random item.	
		if(spawnTimer2 > 10000 && !gameState.frozen) {
			boolean canPlace = false;
			
			if(!activeItems[2]) {
				spawnTimer2 = 0;
		 
				while(true) {
					int enemyPosX, enemyPosZ;
						enemyPosX = GameCore.random.nextInt(34);
						enemyPosZ = GameCore.random.nextInt(34);
						GameCore.actors[2].transform[3] =  enemyPosX - GameCore.offsetX + 0.5f;
						GameCore.actors[2].transform[11] = enemyPosZ - GameCore.offsetY + 0.5f;
			 
					canPlace = true;
					if(canPlace) {
					 //Collision with other items.
						int x = (int)(GameCore.actors[0].transform[3] + GameCore.offsetX);
						int y = (int)(GameCore.actors[0].transform[11] + GameCore.offsetY);
						
						if(enemyPosX == x && enemyPosZ == y) {
							if(activeItems[0]) {
								canPlace = false;
							}
							else {
								canPlace = true;
							}
						}
						else {
						 canPlace = true;
						}
					}
					if(canPlace) {
						activeItems[2] = true;
						GameCore.actors[2].transform[7] = 25;

						break;
					}
				}
			}
		}

		//Score bonus.
		if(spawnTimer3 > 8000) {
		 boolean canPlace = false;
		
		 if(!activeItems[3]) {
			 spawnTimer3 = 0;
		 
			 while(true) {
			  int enemyPosX, enemyPosZ;
				  enemyPosX = GameCore.random.nextInt(34);
				  enemyPosZ = GameCore.random.nextInt(34);
				  GameCore.actors[3].transform[3] =  enemyPosX - GameCore.offsetX + 0.5f;
				  GameCore.actors[3].transform[11] = enemyPosZ - GameCore.offsetY + 0.5f;
				  
			 
				canPlace = true;
				if(canPlace) {
					 //Collision with other items.
					 int x = (int)(GameCore.actors[0].transform[3] + GameCore.offsetX);
					 int y = (int)(GameCore.actors[0].transform[11] + GameCore.offsetY);
					
					 if(enemyPosX == x && enemyPosZ == y) {
						 if(activeItems[0]) {
							 canPlace = false;
						 }
						 else {
							 canPlace = true;
						 }
					 }
					 else {
						 canPlace = true;
					 }
				}
				if(canPlace) {
					 activeItems[3] = true;
					 GameCore.actors[3].transform[7] = 25;
					 break;
				}
			 }
		   }
		}

		//Bonus life.
		if(bonusReady) {
			// In round 1 the bonus drops on the player. (int)(coordinate + offset - 0.5) picks the
			// cell whose centre lies up to one unit below that sum; for example, 5.3 gives cell 4
			// (centre 4.5) and 5.7 gives cell 5.
			if(GameCore.round == 1) {
		 boolean canPlace = false;
		
		 if(!activeItems[5]) {
			 // Disarmed before placing; the refused case below arms it again.
			 bonusReady = false;
		 
			 while(true) {
			  int enemyPosX, enemyPosZ;
				  enemyPosX = (int)(ball.transform[3]+GameCore.offsetX-0.5f);
				  enemyPosZ = (int)(ball.transform[11]+GameCore.offsetY-0.5f);
				  GameCore.actors[5].transform[3] =  enemyPosX - GameCore.offsetX + 0.5f;
				  GameCore.actors[5].transform[11] = enemyPosZ - GameCore.offsetY + 0.5f;
				  
			 
				canPlace = true;
				if(canPlace) {
					 //Collision with other items.
					 int x = (int)(GameCore.actors[0].transform[3] + GameCore.offsetX);
					 int y = (int)(GameCore.actors[0].transform[11] + GameCore.offsetY);
					
					 if(enemyPosX == x && enemyPosZ == y) {
						 if(activeItems[0]) {
							 canPlace = false;
							 // The player's tile is taken: try again next step.
							 bonusReady = true;
							 // Leaving the loop is required because the player's cell is the only
							 // candidate, and drawing again would produce the same cell forever.
							 break;
						 }
						 else {
							 canPlace = true;
						 }
					 }
					 else {
						 canPlace = true;
					 }
				 }
				if(canPlace) {
					 activeItems[5] = true;
					 GameCore.actors[5].transform[7] = 25;
					 break;
				 }
			 }
		 }
			}
			else {
				// Other rounds drop the bonus on a random cell, as for the timed slots.
				boolean canPlace = false;
				
				if(!activeItems[5]) {
					bonusReady = false;
		 
					while(true) {
						int enemyPosX, enemyPosZ;
							enemyPosX = GameCore.random.nextInt(34);
							enemyPosZ = GameCore.random.nextInt(34);
							GameCore.actors[5].transform[3] =  enemyPosX - GameCore.offsetX + 0.5f;
							GameCore.actors[5].transform[11] = enemyPosZ - GameCore.offsetY + 0.5f;
					
			 
						canPlace = true;
						if(canPlace) {
							//Collision with other items.
							int x = (int)(GameCore.actors[0].transform[3] + GameCore.offsetX);
							int y = (int)(GameCore.actors[0].transform[11] + GameCore.offsetY);
						
							if(enemyPosX == x && enemyPosZ == y) {
								if(activeItems[0]) {
									canPlace = false;
								}
								else {
									canPlace = true;
								}
							}
							else {
								canPlace = true;
							}
						}
						if(canPlace) {
							activeItems[5] = true;
							GameCore.actors[5].transform[7] = 25;
							break;
						}
					}
				}	 
			}
		}

		//Extra time.
		if(spawnTimer4 > 30000 || GameCore.timeLeft < 10) {
			// In round 1 the time item drops on the player's cell, chosen the same way as for the
			// bonus.
			if(GameCore.round == 1) {
  		     boolean canPlace = false;
		
		     if(!activeItems[4]) {
			  spawnTimer4 = 0;
		 
			  while(true) {
				 int enemyPosX, enemyPosZ;
					 enemyPosX = (int)(ball.transform[3]+GameCore.offsetX-0.5f);
					 enemyPosZ = (int)(ball.transform[11]+GameCore.offsetY-0.5f);	  
					 GameCore.actors[4].transform[3] =  enemyPosX - GameCore.offsetX + 0.5f;
					 GameCore.actors[4].transform[11] = enemyPosZ - GameCore.offsetY + 0.5f;
		  
			 
				canPlace = true;
				if(canPlace) {
				 //Collision with other items.
					int x = (int)(GameCore.actors[0].transform[3] + GameCore.offsetX);
					int y = (int)(GameCore.actors[0].transform[11] + GameCore.offsetY);
				
					if(enemyPosX == x && enemyPosZ == y) {
						if(activeItems[0]) {
							canPlace = false;
							// The player's tile is taken: try again next step.
							spawnTimer4 = 30000;
							// As with the bonus, the candidate cell never changes, so the loop
							// must be left here.
							break;
						}
						else {
							canPlace = true;
						}
					}
					else {
						canPlace = true;
					}	
				}
				if(canPlace) {
				  activeItems[4] = true;
				  GameCore.actors[4].transform[7] = 25;
				  break;
				 }
			 }
		  }
		}
	    else {
	    	// Rounds other than 1 use a random cell.
	    	boolean canPlace = false;
			
			if(!activeItems[4]) {
				spawnTimer4 = 0;
		 
				while(true) {
					int enemyPosX, enemyPosZ;
						enemyPosX = GameCore.random.nextInt(34);
						enemyPosZ = GameCore.random.nextInt(34);
						GameCore.actors[4].transform[3] =  enemyPosX - GameCore.offsetX + 0.5f;
						GameCore.actors[4].transform[11] = enemyPosZ - GameCore.offsetY + 0.5f;
					
			 
					canPlace = true;
					if(canPlace) {
					 //Collision with other items.
						int x = (int)(GameCore.actors[0].transform[3] + GameCore.offsetX);
						int y = (int)(GameCore.actors[0].transform[11] + GameCore.offsetY);
						
						if(enemyPosX == x && enemyPosZ == y) {
							if(activeItems[0]) {
								canPlace = false;
							}
							else {
								canPlace = true;
							}
						}
						else {
							canPlace = true;
						}
					}
					if(canPlace) {
						activeItems[4] = true;
						GameCore.actors[4].transform[7] = 25;
						break;
					}
				}
			}	 
		}
	   }
	}
	
	/** Choose the random direction of given enemies. */
	public final void chooseDirection() {
		// Picks one of four directions at speed frameTime × 0.003, e.g. 0.15 for 50 ms. When the
		// target is at or beyond 14 toward that side, one of the other three directions is picked
		// at random instead; targetActor must be set.
		switch(GameCore.random.nextInt(4)) {
			case 0:
				if(targetActor.getX() >= 14) {
				     switch(GameCore.random.nextInt(3)) {
					    case 0:	  
							  speedX = -GameCore.frameTime*0.003f;
							  speedZ = 0.0f;
					    break;
					    case 1:
							  speedZ = -GameCore.frameTime*0.003f;
							  speedX = 0.0f;
					    break;  
					    case 2:
							  speedZ = GameCore.frameTime*0.003f;
							  speedX = 0.0f;
					    break;
					}
				}
				else {
				    speedX = GameCore.frameTime*0.003f;
					speedZ = 0.0f;
				}
			break;
			case 1:
				if(targetActor.getX() <= -14) {
				     switch(GameCore.random.nextInt(3)) {
					    case 0:	   
							speedX = GameCore.frameTime*0.003f;
							speedZ = 0.0f;
					    break;
					    case 1:
							speedZ = -GameCore.frameTime*0.003f;
							speedX = 0.0f;
					    break;  
					    case 2:
							speedZ = GameCore.frameTime*0.003f;
							speedX = 0.0f;
						break;
					}
				}
				else {
					speedX = -GameCore.frameTime*0.003f;
					speedZ = 0.0f;
				}
			break;
			case 2: 
				if(targetActor.getZ() >= 14) {
					 switch(GameCore.random.nextInt(3)) {
					     case 0:          
							   speedZ = -GameCore.frameTime*0.003f;
							   speedX = 0.0f;
						 break;
						 case 1:
							 speedX = -GameCore.frameTime*0.003f;
							 speedZ = 0.0f;
						 break;  
						 case 2:
							 speedX = GameCore.frameTime*0.003f;
							 speedZ = 0.0f;
						 break;
					 }
				}
				else {
					speedZ = GameCore.frameTime*0.003f;
					speedX = 0.0f;
				}
			break;		
			case 3:
				if(targetActor.getZ() <= -14) {
					switch(GameCore.random.nextInt(3)) {
					    case 0:   
					    		  speedX = 0.0f;
					    		  speedZ = GameCore.frameTime*0.003f;
					    break;
					    case 1:	   
						    	  speedX = -GameCore.frameTime*0.003f;
						    	  speedZ = 0.0f;
					    break;
					    case 2:	   
							  speedX = GameCore.frameTime*0.003f;
							  speedZ = 0.0f;
					    break;
					}
				}
				else {
					speedZ = -GameCore.frameTime*0.003f;
					speedX = 0.0f;
				}
			break;
		}
	}
	
	/** Reset the player for a new attempt. */
	protected void reset() {
		 // Puts the player back at (0.5, 2.5, 16.5) with no velocity and no active effects; redraw
		 // then keeps steering off.
		 ball.setPosition(0.5f,	 2.5f, 16.5f);
		 slowTimer = 0; speedBoostTimer = 0; 
		 slowDown = false; speedUp = false;
		 velZ = velX = 0;

		 redraw = true;
	}
	
	/**
	 * Places the first wandererCount wanderers at height 3: the first on a random column at z =
	 * -15.5, the second at x = -15.5 and the rest at x = 15.5. Each moves diagonally at 3 per
	 * axis, negative when the shared GameCore.spawnCount is odd after its increment, so successive
	 * placements alternate; a count going from 4 to 5 gives -3, and the next, from 5 to 6, gives
	 * +3.
	 */
	protected final void placeWanderers() {
	    for(int i = 0; i < wandererCount; i++) {
		    if(i == 0) {
			     wanderers[i].setPosition(GameCore.random.nextInt(34) - GameCore.offsetX + 0.5f,  3, -15.5f);
		    }
			else if(i == 1) {
				 wanderers[i].setPosition(-15.5f,  3, 0);
			}
			else {
				 wanderers[i].setPosition(15.5f,  3, 0);	
			}
		
			 wanderers[i].velX = 3.0f;
			 wanderers[i].velZ = 3.0f;
		    GameCore.spawnCount++;
		    if(GameCore.spawnCount % 2 == 1) {
		    	wanderers[i].velX = -3.0f;
			    wanderers[i].velZ = -3.0f;
		    }
		    wanderers[i].node.setRenderingEnable(true);
	   }
	}
	
	/** Draw all level elements. */
	protected void render() {
		
		//Render the ground below the active area.
		GameCore.renderer3D.render(groundMesh, null);
		
		//Render polygons.
		GameCore.renderer3D.render(gridVertices, strips, gridAppearance, null);
		
		overlay.render();
		
		// While paused, everything up to the player animation step is skipped, including the
		// marker and the finish handling.
		if(!GameCore.paused){
			// Trail tiles are drawn at height 1.2 on cell centres, with highlightTile inside the
			// marked section.
			for(int i = 0; i < pathLength; i++) {
				int objX = path[i][1];
				int objY = path[i][0];
			
				//Translate in world space.
				float pos[] = new float[]{objX-GameCore.offsetX, objY-GameCore.offsetY};
				pos[0] += 0.5f;
				pos[1] += 0.5f;
		    
				if(i >= traceStart && i <= traceEnd) {
					highlightTile.setPosition(pos[0], 1.2f, pos[1]);
					highlightTile.render();
				}
				else {
					tile.setPosition(pos[0], 1.2f, pos[1]);
					tile.render();
				}
			}
			for(int c = 0; c < chaserCount; c++) {
		   		  chasers[c].render();
			}
			for(int e = 0; e < wandererCount; e++) {
				// The hit wanderer animates at half the frame time, so its 800-unit run lasts 1600
				// ms before it respawns and hitEnemy returns to -1.
				if(hitEnemy == e) {
					wanderers[e].animTime += GameCore.frameTime/2;
					
					if(wanderers[e].animTime > 800) {
						wanderers[e].animTime = 0;
						hitEnemy = -1;
						wanderers[e].respawn();
					}
					wanderers[e].node.animate(wanderers[e].animTime);
				}
				wanderers[e].render();		
			}
			// Each active item falls 0.5 per frame from 25 until height 3 over claimed land or 2
			// elsewhere, with fallEffect following it.
			for(int b = 0; b < 6; b++) {
			    if(activeItems[b]) {   
				     int pickupX = (int)(GameCore.actors[b].transform[3] + GameCore.offsetX);
				     // Both coordinates use offsetX, matching the convention noted in claimPath.
				     int pickupY = (int)(GameCore.actors[b].transform[11] + GameCore.offsetX);
				     if(GameCore.grid[pickupY][pickupX] == 1) {
					      if(GameCore.actors[b].transform[7] > 3) {
								GameCore.actors[b].transform[7] -= 0.5f;
								fallEffect.setPosition(GameCore.actors[b].getX(), GameCore.actors[b].getY(), GameCore.actors[b].getZ());
								fallEffect.animTime += GameCore.frameTime;
								if(fallEffect.animTime > 1000) {
									fallEffect.animTime = 0;
								}
							    fallEffect.node.animate(fallEffect.animTime);
							    fallEffect.render();
				    	   }
			      }
			      else {
						if(GameCore.actors[b].transform[7] > 2) {
							GameCore.actors[b].transform[7] -= 0.5f;
							fallEffect.setPosition(GameCore.actors[b].getX(), GameCore.actors[b].getY(), GameCore.actors[b].getZ());
							fallEffect.animTime += GameCore.frameTime;
							if(fallEffect.animTime > 1000) {
								fallEffect.animTime = 0;
							}
							fallEffect.node.animate(fallEffect.animTime);
							fallEffect.render();
						}
			     }
				      
			     //Spin pickups.
			     if(!gameState.paused) {
			    	 // Items spin 300 × scale degrees per frame about Y, except while the state is
			    	 // paused.
			    	 GameCore.actors[b].rotate(GameCore.scale*300, 0, 1, 0);
			     }
			   	GameCore.actors[b].render();
				     
			     }
	    	  }
	    	 
			if(itemHit) {
				hitEffect.animTime += GameCore.frameTime;
				if(hitEffect.animTime > 1000) {
					itemHit = false; hitEffect.animTime = 0;
				}
				hitEffect.node.animate(hitEffect.animTime);
				hitEffect.render();
			}

		// The marker shows the centre of the markX/markY cell for 1000 ms, then the mark is
		// cleared to -1.
		if(GameCore.showMark) {
			marker.transform[3]  = GameCore.markX - GameCore.offsetX + 0.5f;
			marker.transform[11] = GameCore.markY - GameCore.offsetY + 0.5f;
			marker.animTime += GameCore.frameTime;
			if(marker.animTime > 1000) {
				GameCore.showMark = false;
				GameCore.markX = -1;
				GameCore.markY = -1;
				marker.animTime = 0;
			}
			marker.node.animate(marker.animTime);
			marker.render();	
		}
		
		// A finish sprite shows only while rounds remain and timerMillis is positive. A positive
		// gauge shows the win sprite; otherwise the game-over sprite rises by 1 per frame to 15
		// and then clears exploding, which lets the round end below.
		if(finished) {
			if(GameCore.round > 0 && GameCore.timerMillis > 0) {
			  //Animate victory sprite.
			  if(GameCore.gauge > 0) {
				if(winSprite.transform[7] < 25) {
					winSprite.transform[7] += 0.5f;
				}
				winSprite.render();
			  }
			  else {
				if(gameOverSprite.transform[7] < 15) {
					gameOverSprite.transform[7] += 1.0f;
				}
				else {
					exploding = false;
				}
				if(exploding) {
					gameOverSprite.render();
				}
			  }			     	  
			}
			
			// Runs once per finish: it stops the trail, reopens its cells, clears redraw and picks
			// phase 3 when round is above 1, or phase 4 otherwise.
			if(!levelReset) {
				redraw = false;
				tracing = false; traceStarted = false; traceStart = -1; traceEnd = -1;
				for(int i = 0; i < pathLength; i++) {
					GameCore.grid[path[i][0]][path[i][1]] = 0;
				}
				pathLength = 0;
				if(GameCore.round > 1) {
					setPhase(3);
				}
				else {
					setPhase(4);
				}
				levelReset = true;
			}
		}
		}
	
		// Advances the player animation unless a tip or dialog is showing or the state is paused;
		// speedUp runs it 1.5 times faster.
		if(GameCore.tipState != 2 && !gameState.paused && !gameState.dialogOpen) {		
			ball.animTime += speedUp ? 3*GameCore.frameTime/2 : GameCore.frameTime; 
			// Passing the end of the window after a finish costs one round and starts levelEnding,
			// and time left is raised to at least 30 (worlds 0 and 1) or 45.
			if(ball.animTime > phaseMaxTime && finished && GameCore.round > 0 && !exploding) {
				GameCore.round--;
				levelEnding = true;
				finished = false; exploding = false;
				if(GameCore.worldIndex < 2) {
					GameCore.timeLeft = GameCore.timeLeft > 30 ? GameCore.timeLeft : 30;
				}
				else {
					GameCore.timeLeft = GameCore.timeLeft > 45 ? GameCore.timeLeft : 45;
				}
				
			}	

		    // With no rounds left, the animation jumps to 10500 whenever it leaves the window.
		    if(GameCore.round == 0) {
		    	if(ball.animTime > phaseMaxTime || ball.animTime < phaseMinTime){
			    	ball.animTime = 10500;
				}
		    }
		    else{
			    if(ball.animTime > phaseMaxTime || ball.animTime < phaseMinTime) {
			    	// After the one-time finish reset, running past the end restarts at 1200 and
			    	// also sets phaseMinTime to 1200, so later wraps return there until setPhase
			    	// changes it; otherwise the animation wraps to phaseMinTime.
			    	if(levelReset && ball.animTime > phaseMaxTime) {
			    		ball.animTime = phaseMinTime = 1200;
			    	}
			    	else {
			    		ball.animTime = phaseMinTime;
			    	}
				}
		    }

			ball.node.animate(ball.animTime);
		}
		
		// Collection effects rise 0.5 per frame and stop being drawn at height 20.
		for(int i = 0; i < 5; i++) {
			if(effectActive[i]) {
				if(pickups[i].transform[7] < 20) {
					pickups[i].transform[7] += 0.5f;
					pickups[i].render();					
				}
				else {
					effectActive[i] = false;
				}
			}
		}
	}
	
	//Disposes of level data here.
	protected void dispose() {
		// Also clears statics shared by all levels (vertexArray, vertexBytes, strips,
		// triangleIndices) and GameCore.grid, so buildMesh, updateFrame and render cannot run
		// again until these are set anew.
		highlightTile = null;
		tile = null;
		gridMesh = null;
		GameCore.grid = null;
		vertexArray = null;
		vertexColors = null;
		gridVertices = null;
		vertexBytes = null;
		path = null;
		ball = null;
		gridAppearance = null;
		world = null;
		winSprite = null;
		strips = null;
		triangleIndices = null;
		groundMesh = null;
		overlay = null;
		gameOverSprite = null;
		exitSprite = null;
		targetActor = null;
		chasers = null;
		wanderers = null;
		groundMesh = null;
		hitEffect = null;
		fallEffect = null;
		pickups = null;
		effectActive = null;
		marker = null;
	}
	
	/**
	 * Sets the default colour of morph targets 0-2 of the hit effect; its node must be a
	 * MorphingMesh with at least three targets, or the cast or the target lookup fails.
	 */
	private void setItemColor(int color) {
		for(int i = 0; i < 3; i++) {
			((MorphingMesh)hitEffect.node).getMorphTarget(i).setDefaultColor(color);
		}
	}
	
	//Player transform; the translation is at indices 3, 7 and 11.
	protected float[] position;
}
