/*
 * Runs the game's front-end menus on an M3G canvas. The constructor loads the 3D models and HUD
 * images and lays out five textured plane slots as the main rows. Three per-frame methods share
 * state kept here and in GameCore's static fields. update reads InputHandler.action to move the
 * selection, switch GameCore.screen between the main rows 0..4 and sub-screens 5..13, and change
 * settings, stages and records. render3D draws the models for the current screen, and paint draws
 * text, bars and icons over them through GameCore.graphics. Starting play drops the menu models
 * and calls InputHandler.showScreen(2), while choosing exit makes the next paint drop them and
 * empty GameCore.props.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.media.Player;

//=========================================================================
public final class GameScene extends Canvas3D {

	// ### 3D ELEMENTS
	private Model[] slots = new Model[5];
	/**
	 * Pair of soft-ball models that flank whichever slot is highlighted, five units to either
	 * side; layoutSlots and the select handlers move them together with that slot.
	 */
	private Model ballLeft = null;
	private Model ballRight = null;
	/**
	 * On the main rows update moves the enemy around a centre at z=-15, while the help pages line
	 * it up in a column with the props.
	 */
	private Model enemy = null;
	private Model title = null;
	/**
	 * Cursor ball for screens 5, 6 and 8. update moves it 2.2 units per step as the selection
	 * changes, so its y has to stay in step with stage, menuIndex or subIndex.
	 */
	private Model marker;
	/**
	 * softBall, crusher, orbit and hardBall appear only on screen 10 in mode 3, stacked in one
	 * column and spun each frame.
	 */
	private Model softBall = null;
	private Model crusher = null;
	private Model orbit = null;
	private Model hardBall = null; 
	
	/**
	 * Shared with GameCore rather than loaded here; the constructor resets and places it, and
	 * render3D advances its animation on screen 10, mode 1.
	 */
	private Model playerFigure = null;
	/**
	 * Drawn on screen 7 and updated on every update call, both only while GameCore.enteringName is
	 * set.
	 */
	private ViewCamera nameEntry = null;
	
	// ### IMAGES
	private Image menuStrip = null;
	/**
	 * ballIcon marks slider positions on screen 6; yesIcon is drawn in the bottom-right corner and
	 * noIcon or leftSoftIcon in the bottom-left.
	 */
	private Image ballIcon = null;
	private Image yesIcon = null;
	private Image noIcon= null;
	private Image leftSoftIcon= null;
	/**
	 * Tiled image for GameCore.clearBackground; scrollOffset shifts its crop one pixel per update
	 * so the tiles scroll sideways.
	 */
	private Image2D background = null;
	private int scrollOffset = 0;
	
	// ### DISPLAY METRICS
	private int screenWidth = GameCore.displayWidth;
	/**
	 * Copied again from GameCore at the start of every paint; scaleToScreen, intToScreenUnits and
	 * the bar widths read these copies.
	 */
	private int screenHeight = GameCore.displayHeight;
	
	// ### CONTROL STATE
	private int idleTimer = 0;
	/**
	 * Row chosen on screen 8, from 0 to 2; screen 10 reacts to up, down and the view toggle only
	 * while it is 0, and select on screen 8 reaches screen 10 only from row 0.
	 */
	private byte subIndex = 0;
	/**
	 * Row on screen 6, from 0 to 4; rows 0 to 4 drive musicSlider, vibrationSlider, effectsSlider,
	 * language and tiltColumn in that order.
	 */
	private byte menuIndex = 0;
	
	/**
	 * First text line shown on screens 10 and 11; up lowers it to no less than 0, and down raises
	 * it until atEnd is set.
	 */
	private int scrollLine=0;
	/**
	 * Phase for the circling props on the main rows, advanced by GameCore.spinRate each update and
	 * passed to Math.cos and Math.sin, which read it as radians.
	 */
	private float angle = 0;
	/**
	 * Filled widths in pixels of the three slider bars on screen 6; each target is (w/16 + w/64 +
	 * 2) pixels times the slider value.
	 */
	private int vibrationBar;
	private int musicBar;
	private int effectsBar;
	
	/**
	 * Page 1..3 of the untoggled screen 10 view; down raises it, up lowers it, and left, right or
	 * select reset it to 1.
	 */
	private byte mode = 1;
	/**
	 * Chooses between the two views of screen 10: true draws the scrolling list from
	 * drawItemsAndEnemies, false draws the page picked by mode.
	 */
	private boolean toggled = false;
	/**
	 * Set by select or back on screens 5 and 13; the end of update then drops the menu models and
	 * hands control to InputHandler.showScreen(2).
	 */
	private boolean startPlay = false;
	/**
	 * Result of the last text draw on screens 10 and 11; while true, down no longer raises
	 * scrollLine.
	 */
	private boolean atEnd;
		
	// ### LAYOUT
	private float xOffset;
	/**
	 * Holds 0 for none, 1 for left and 2 for right. Left or right on screen 7 sets it, and paint
	 * draws that arrow smaller for one frame and then clears it back to 0.
	 */
	private byte flashDir=0;
	/**
	 * Set by select on screen 9; the next paint drops the menu models, empties GameCore.props and
	 * clears the navigator.
	 */
	private boolean exitRequested = false;
	/**
	 * Set when a main row 0..4 is shown and cleared when a sub-screen opens. It gates the title
	 * and prop animation in update, the shared 3D scene in render3D, and whether up and down
	 * change GameCore.screen.
	 */
	private boolean active = false;
	/**
	 * x of the scrolling prompt on screen 7; it moves 2 pixels left per paint and restarts at the
	 * right edge once it passes -120.
	 */
	private int tickerX = GameCore.displayWidth;
//=========================================================================
	public GameScene() {
	        
			// The try below only prints a failure, so if any step inside it throws, every field
			// set after that step stays null.
			this.enemy=new Model(ResourceLoader.loadModel("/Enemy.m3g"));
			this.crusher=new Model(ResourceLoader.loadModel("/Crusher.m3g"));				
			this.orbit=new Model(ResourceLoader.loadModel("/Orbit.m3g"));				
			this.hardBall=new Model(ResourceLoader.loadModel("/hardBall.m3g"));
			
			try {

		        this.ballIcon = Image.createImage("/ball.png");
		        this.yesIcon = Image.createImage("/HUD/yes.png");
		        this.noIcon = Image.createImage("/HUD/no.png");
		        this.leftSoftIcon=Image.createImage("/HUD/LeftSoft.png");

				Image bgImage = Image.createImage("/Menu/BackGround.png");
				// Wraps the menu background as an RGB Image2D so it can be set on the M3G
				// Background.
				this.background = new Image2D(
											       Image2D.RGB,
											       bgImage
											    );
																														
				this.menuStrip= Image.createImage("/Menu/7s_Strip.png");
					
				// The plane mesh is cached in GameCore and loaded only once; each slot below gets
				// its own duplicate of it.
				if (GameCore.planeMesh == null) {
				    GameCore.planeMesh = ResourceLoader.loadModel("/Plane.m3g");
				}

				int i;
				
				this.title = new Model(ResourceLoader.loadModel("/Title.m3g"));

				// Five slots stacked 2.5 units apart, from y=3 down to y=-7 at z=-15, each flipped
				// 180 degrees about x; layoutSlots later keeps these y values and changes only z.
				for (i = 0; i < 5; i++) {
				    this.slots[i] = new Model(
				    	(Mesh)GameCore.planeMesh.duplicate()
				    );
				    this.slots[i].translate(
				    	0.0F, 
				    	3.0F - i * 2.5F, 
				    	-15.0F
				    );
				    this.slots[i].rotate(
				    	180.0F, 
				    	1.0F, 
				    	0.0F, 
				    	0.0F
				    );
				}

				// Textures the slots for GameCore.language, so it has to come after the loop that
				// creates them.
				loadLanguageImages();
				
				// The background both clears colour and shows the menu image tiled in both
				// directions; update shifts its crop to scroll it.
				GameCore.clearBackground.setColorClearEnable(true);
				
	            	GameCore.clearBackground.setImage(background);	            	
	            	GameCore.clearBackground.setImageMode(Background.REPEAT, Background.REPEAT);
		        
				
				// ballLeft, ballRight, softBall and marker are all built from this one mesh.
				Mesh ballMesh = ResourceLoader.loadModel("/softBall.m3g");
																								

				this.ballLeft = new Model(ballMesh);
				// The balls start beside slot 0, the row selected at start.
				this.ballLeft.translate(-5.0F, this.slots[0].getY(), this.slots[0].getZ());
				this.ballLeft.scale(0.6F, 0.6F, 0.6F);
				this.ballLeft.rotate(90.0F, 0.0F, 0.0F, 1.0F);
				
				this.ballRight = new Model(ballMesh);
				this.ballRight.translate(5.0F, this.slots[0].getY(), this.slots[0].getZ());	
				this.ballRight.scale(0.6F, 0.6F, 0.6F);
				this.ballRight.rotate(90.0F, 0.0F, 0.0F, 1.0F);

				// reset clears the transforms the shared model kept from earlier use; it is then
				// placed in front of the camera and turned 180 degrees about the y axis.
				this.playerFigure = GameCore.playerFigure;
				this.playerFigure.reset();					
				this.playerFigure.setPosition(0.0F, -3.0F, -10.0F);
				this.playerFigure.rotate(180.0F, 0.0F, -1.0F, 0.0F);
				
				this.softBall = new Model(ballMesh);
                this.marker = new Model(ballMesh);                                               
				
				this.marker.scale(0.5F, 0.5F, 0.5F);
				this.enemy.scale(0.5F, 0.5F, 0.5F);
				this.enemy.setPosition(0.0F, -4.0F, -16.0F);				
								
				// The column x is -(intToScreenUnits(25) - scaleToScreen(2.19)). Because 25/2
				// truncates to 12, a 3:4 screen gives -(12*0.75 - 2.19) = -6.81. The four models
				// share that x and differ only in y.
				this.hardBall.setPosition(-(intToScreenUnits(25)- scaleToScreen(2.19f)),2.5f,-25);												
				this.orbit.setPosition(-(intToScreenUnits(25)- scaleToScreen(2.19f)),-1.0f,-25);												
				this.crusher.setPosition(-(intToScreenUnits(25)- scaleToScreen(2.19f)),-5.0f,-25);												
				this.softBall.setPosition(-(intToScreenUnits(25)- scaleToScreen(2.19f)),6.5f,-25);
				
				
		        // initProps fills GameCore.props, which the lines below and render3D index from 0
		        // to 5, so it must run first.
		        GameCore.initProps();
				
				
				GameCore.props[5].setPosition(5f,0.0f,-10);								
				GameCore.props[2].setPosition(0.0f,-4.0f,-30);
                GameCore.props[2].scale(2.0f,2.0f,2.0f);								
				
				// Props 1, 3 and 4 keep their x from initProps, drop one unit in y and move to
				// z=-10.
				GameCore.props[1].setPosition(GameCore.props[1].getX(),GameCore.props[1].getY()-1.0f,-10);
				GameCore.props[3].setPosition(GameCore.props[3].getX(),GameCore.props[3].getY()-1.0f,-10);
				GameCore.props[4].setPosition(GameCore.props[4].getX(),GameCore.props[4].getY()-1.0f,-10);
										
				// nameEntry is created only when play has ended and a name is to be entered, and paint
				// and update use it only under the same condition.
				if(GameCore.enteringName && nameEntry==null){
					nameEntry=new ViewCamera();
				}
				
				
				// With sound on, the first pass sets both levels to 100 once and then applies the
				// volume; with sound off the player is muted.
				if (GameCore.volumeOn) {
					if (Settings.defaultsPending)
					{
						Settings.volumeLevel = 100;
						Settings.effectsLevel = 100;
						Settings.defaultsPending = false;
	
					}
					GameCore.audio.applyVolume();
				}
				if (!GameCore.volumeOn) {
					GameCore.audio.mute();
				}
				
				// At a 3:4 screen this is 6.19 - 0.69 = 5.5. The marker's x is
				// -xOffset.
				this.xOffset = (scaleToScreen(6.19F) - scaleToScreen(0.69F));

			    // Selects slot 0: it moves forward to z=-15.7 and the other slots go back to
			    // z=-17.
			    layoutSlots(0);
				
											
			    // The camera stays at the origin with a 60 degree field of view, so slots at more
			    // negative z appear farther away.
			    GameCore.menuCamera.setPerspective(60.0F, 0.1F, 1200.0F);
	            GameCore.menuCamera.reset();
	            GameCore.menuCamera.translate(0.0F, 0.0F, 0.0F);
	            GameCore.menuCamera.apply();
	            
	            GameCore.screen = 0;
				
				// Outside name entry the main rows start active. During name entry they stay
				// inactive, and slot 2 and the balls are raised to y=5 at z=-13.7 instead.
				if (!GameCore.enteringName) {
				     active = true;
				}
				else
				{
					slots[2].setPosition(
						slots[2].getX(),
						5.0F, 
						-13.7F
					);
					ballLeft.setPosition(
							slots[2].getX() - 5.0F, 
							5.0F, 
							-13.7F
						);
						ballRight.setPosition(
							slots[2].getX() + 5.0F, 
							5.0F, 
							-13.7F
						);
				}
						
				// The title starts at animation time 10808. That is below the loop start of 10868,
				// so the first active update snaps it to 10868.
				title.animTime=10808;
				title.node.animate(title.animTime);						
				title.setPosition(0.0f,8.8f,-30.5f);						
				title.scale(0.1f);
				title.rotate(180.0f,0,1,0);								
				
				
				// Records in GameCore.startTime the moment this scene finished building.
				GameCore.startTime = System.currentTimeMillis();

			}
		    catch(Exception error)
		    {
		        // Any failure above is only printed.
		        System.out.println("Exception e" + error);			    
		    }												
	}
	
	/**
	 * Draws the 2D layer: the branch for GameCore.screen, then the name cursor on screen 7, then
	 * the exit cleanup. All layout uses fractions of the screen built from shifts, so h>>3 is an
	 * eighth of the height.
	 */
	public final void paint(){
		
		// Copied every frame so layout follows any change to GameCore's display size.
		screenWidth = GameCore.displayWidth;
		screenHeight = GameCore.displayHeight;
				
		// Main rows get the yes icon in the bottom-right corner.
		if(this.active)
		   GameCore.graphics.drawImage(yesIcon, GameCore.displayWidth-yesIcon.getWidth(), GameCore.displayHeight-yesIcon.getHeight(), 0);
		   
		switch (GameCore.screen)
		{	
			
		// Stage list: rows i=1..4 show sprite i+15, the number i*5 and sprite 20, and the row
		// where GameCore.stage+1 equals i uses the selected variants.
		case 5:
		{
			int i;

			// Header strip centred horizontally, its top at 3/16 of the height less 8 pixels.
			GameCore.graphics.drawImage(menuStrip, ((GameCore.displayWidth >>1))-((menuStrip.getWidth()>>1)), ((GameCore.displayHeight>>3) +(GameCore.displayHeight>>4))-8, 0);

			GameCore.textSprites.drawSprite(24, ((GameCore.displayWidth>>1))-(GameCore.textSprites.widthOf(24)>>1), ((GameCore.displayHeight>>3) +(GameCore.displayHeight>>4))+2);

			for (i = 1; i < 5; i++)
			{
				if (GameCore.stage + 1 != i) {
					// Row y is h/2 + (i-1)*h/8 - h/8 + h/32 - 1, so at h=320 the first row sits at
					// 129 and each next row 40 pixels lower.
					GameCore.textSprites.drawNumber(i*5, ((screenWidth>>1) + (screenWidth>>3)) +5,(screenHeight>>1) + ((i-1)*(screenHeight>>3)) -(screenHeight>>3)+(screenHeight>>5)-1);
					GameCore.textSprites.drawSprite(i+15, (screenWidth>>3) +(screenWidth>>4)-5, (screenHeight>>1) + ((i-1)*(screenHeight>>3)) -(screenHeight>>3)+(screenHeight>>5)-1);
					GameCore.textSprites.drawSprite(20, ((screenWidth>>1) + (screenWidth>>3)) +10 , (screenHeight>>1) + ((i-1)*(screenHeight>>3)) -(screenHeight>>3)+(screenHeight>>5)-1);

				}				
				else
				{
					GameCore.textSprites.drawNumberSelected(
					    i * 
					    5, 
					    ((screenWidth>>1) + (screenWidth>>3))+
					    5, 
					    (screenHeight>>1)+
					    (i-1)*(screenHeight>>3)-
					    (screenHeight>>3) +
					    (screenHeight>>5)-1
				    );
					
					GameCore.textSprites.drawSelected(
					    i + 15, 
					    (screenWidth>>3) +
					    (screenWidth>>4)-5, 
					    (screenHeight>>1) +
					    ((i-1)*(screenHeight>>3)) - 
					    (screenHeight>>3)+
					    (screenHeight>>5)-1
					);
					
					GameCore.textSprites.drawSelected(
					    20, 
					    (screenWidth>>1)+
					    (screenWidth>>3)+10 ,
					    (screenHeight>>1) +
					    ((i-1)*(screenHeight>>3))-
					    (screenHeight>>3)+
					    (screenHeight>>5)-1
				    );
				}
			}
			
			GameCore.graphics.drawImage(yesIcon, GameCore.displayWidth-yesIcon.getWidth(), GameCore.displayHeight-yesIcon.getHeight(), 0);
			
			GameCore.graphics.drawImage(leftSoftIcon, 0, GameCore.displayHeight-leftSoftIcon.getHeight(), 0);
			
		}
		break;

		// On the options screen idleTimer, advanced here by deltaTime every frame, makes the
		// selected row's ball icon bob. For the first 200 units it is drawn 4 pixels higher, and
		// the timer restarts once it passes 400.
		case 6:
		{
		    int j;
			
			
			this.idleTimer += GameCore.deltaTime;
			
			// Each frame pins slot 1 and the balls at y=7, the height that select on row 1 gave
			// them.
			this.slots[1].setPosition(this.slots[1].getX(), 7.0F, this.slots[1].getZ());
			this.ballLeft.setPosition(this.slots[1].getX() - 5.0F, 7.0F, this.slots[1].getZ());
			this.ballRight.setPosition(this.slots[1].getX() + 5.0F, 7.0F, this.slots[1].getZ());

			// Row labels 32..35 for menuIndex 0..3; the selected one uses drawSelected.
			for (j = 0; j < 4; j++) {
				int x = -10 + (screenWidth >> 2) - (screenWidth >> 4);
				int y0 = (screenHeight>>1)+ (j*(screenHeight>>3)) - (screenHeight>>3);

				if (this.menuIndex == j)
				{
					GameCore.textSprites.drawSelected(32+j,x,y0+(screenHeight>>5)-45);
				}
				else
				{
					GameCore.textSprites.drawSprite(32+j,x,y0+(screenHeight>>5)-45);
				}
			}
            
			
		    // Three slider tracks for rows 0..2, h/8 apart, each w/4 + w/16 + w/64 + w/128 wide.
		    int x1 = (screenWidth>>1) + (screenWidth>>3);
			int y1 = (screenHeight>>1) + (0*(screenHeight>>3)) - (screenHeight>>3);
			
			//border corners
			GameCore.graphics.setColor(0xff0000);

			GameCore.graphics.setColor(0x999999);
			GameCore.graphics.drawRoundRect(
			    x1+2, y1+(screenHeight>>5)-45,
		        (screenWidth>>2)+(screenWidth>>4)+(screenWidth>>6)+(screenWidth>>7), 4, 5, 5
			);
								
			x1 = (screenWidth>>1) + (screenWidth>>3);
			y1 = (screenHeight>>1) + (1*(screenHeight>>3)) - (screenHeight>>3);
                      
			GameCore.graphics.drawRoundRect(
			    x1+2, y1+(screenHeight>>5)-45,
				(screenWidth>>2) + (screenWidth>>4) + (screenWidth>>6) + (screenWidth>>7), 4, 5, 5
			);                     
			
			x1 = (screenWidth>>1) + (screenWidth>>3);
			y1 = (screenHeight>>1) + (2*(screenHeight>>3)) - (screenHeight>>3);
                      
			GameCore.graphics.drawRoundRect(
			    x1+2, y1+(screenHeight>>5)-45,
		    	(screenWidth>>2) + (screenWidth>>4) + (screenWidth>>6) + (screenWidth>>7), 4, 5, 5        
			);
							
            
			//bars
			GameCore.graphics.setColor(0x62D7);
			// Bar widths come from update: music on row 0, vibration on row 1, effects on row 2.
			GameCore.graphics.fillRect(
		    	1 + (screenWidth>>1) + (screenWidth>>3), 
		    	1 + (screenHeight>>1) + (0*(screenHeight>>3)) - (screenHeight>>3) + (screenHeight>>5)-45, 
		    	musicBar, 
		    	3
			);

			GameCore.graphics.setColor(0x62D7);
			GameCore.graphics.fillRect(
			    1 + (screenWidth>>1) + (screenWidth>>3), 
			    1 + (screenHeight>>1) + (1*(screenHeight>>3)) - (screenHeight>>3) + (screenHeight>>5)-45, 
			    vibrationBar, 
			    3
			);
			
            GameCore.graphics.fillRect(
			    1+(screenWidth>>1) + (screenWidth>>3),
			    1+(screenHeight>>1) + (2*(screenHeight>>3)) - (screenHeight>>3) + (screenHeight>>5)-45,
			    effectsBar,
			    3
			);
           
			GameCore.graphics.drawImage(
			    leftSoftIcon, 
			    0, 
			    GameCore.displayHeight-leftSoftIcon.getHeight(), 0
			);
					
			// Label of row 4; sprites 23 and 22 beside it are highlighted when tiltColumn is 0 or
			// 4.
			if (this.menuIndex == 4)
			{
				GameCore.textSprites.drawSelected(75,-10 + (screenWidth >> 2) - (screenWidth >> 4),(screenHeight>>1) + (4*(screenHeight>>3)) - (screenHeight>>3)+(screenHeight >> 5)-(40+5));
			}
			else
			{
				GameCore.textSprites.drawSprite(75, -10+ (screenWidth >> 2) - (screenWidth >> 4),(screenHeight>>1) + (4*(screenHeight>>3)) -(screenHeight >> 3)+(screenHeight >> 5)-(40+5));
			}
			
			if (GameCore.tiltColumn == 0)
			{
				GameCore.textSprites.drawSelected(23, 5+(screenWidth >> 1)+(screenWidth >> 3)-(GameCore.textSprites.widthOf(23)>>1), (screenHeight >> 1) + (2*(screenHeight >> 3)) -(screenHeight >> 3)+ (screenHeight >> 5)+35);
			}
			else
			{
				GameCore.textSprites.drawSprite(23, 5+(screenWidth >> 1)+(screenWidth >> 3)-(GameCore.textSprites.widthOf(23)>>1), (screenHeight >> 1) +(2*(screenHeight >> 3)) - (screenHeight >> 3)+(screenHeight >> 5)+35);
			}

			if (GameCore.tiltColumn == 4)
			{
				GameCore.textSprites.drawSelected(22, 0+(screenWidth >> 1)+(screenWidth >> 3) + (4*((screenWidth >> 4) + (screenWidth >> 6)))-(GameCore.textSprites.widthOf(22)>>1), (screenHeight >> 1) +(2*(screenHeight >> 3)) - (screenHeight >> 3)+ (screenHeight >> 5)+35);
			}
			else
			{
				GameCore.textSprites.drawSprite(22, 0+(screenWidth >> 1)+(screenWidth >> 3)+(4*((screenWidth >> 4)+ (screenWidth >> 6)))-(GameCore.textSprites.widthOf(22)>>1), (screenHeight >> 1) +(2*(screenHeight >> 3)) -(screenHeight >> 3)+(screenHeight >> 5)+35);
			}
			
			                        
			// Icon x is the track start plus slider*(w/16 + w/64); at w=240 that is 18 pixels per
			// step, so 72 at slider 4.
			if (this.idleTimer < 200 && this.menuIndex == 0)
			{

				GameCore.graphics.drawImage(ballIcon, (screenWidth>>1)+(screenWidth>>3)+ (GameCore.musicSlider * ((screenWidth>>4) + (screenWidth>>6))), (screenHeight>>2) + (screenHeight>>3)+2-57, 0);
			}
			else
			{

				GameCore.graphics.drawImage(ballIcon, (screenWidth>>1)+(screenWidth>>3)+ (GameCore.musicSlider * ((screenWidth>>4) + (screenWidth>>6))), (screenHeight>>2) + (screenHeight>>3)+6-57, 0);

				if (this.idleTimer > 400)
				{
					this.idleTimer = 0;
				}
			}

            								                          			
			if (this.idleTimer < 200 && this.menuIndex == 1)
			{	
			
				GameCore.graphics.drawImage(ballIcon, (screenWidth>>1)+(screenWidth>>3) + (GameCore.vibrationSlider * ((screenWidth>>4) + (screenWidth>>6))), (screenHeight >> 1)-52, 0);
			}
			else
				{

				GameCore.graphics.drawImage(ballIcon, (screenWidth>>1)+(screenWidth>>3) + (GameCore.vibrationSlider * ((screenWidth>>4) + (screenWidth>>6))), 4+(screenHeight >> 1)-52, 0);

				if (this.idleTimer > 400)
				{
					this.idleTimer = 0;
				}
			}																									

			
			if (this.idleTimer < 200 && this.menuIndex == 2)
			{
				GameCore.graphics.drawImage(ballIcon, (screenWidth>>1)+(screenWidth>>3) + (GameCore.effectsSlider * ((screenWidth>>4) + (screenWidth>>6))), (screenHeight >> 1)-15, 0);
			}
			else
			{

				GameCore.graphics.drawImage(ballIcon, (screenWidth>>1)+(screenWidth>>3)+(GameCore.effectsSlider * ((screenWidth>>4) + (screenWidth>>6))), 4+(screenHeight >> 1)-15, 0);

				if (this.idleTimer > 400)
				{
					this.idleTimer = 0;
				}
			}
			 
            
			if (this.idleTimer < 200 && this.menuIndex == 4)
			{
				GameCore.graphics.drawImage(ballIcon, (screenWidth>>1)+(screenWidth>>3) + (GameCore.tiltColumn * ((screenWidth>>4) + (screenWidth>>6))),  (screenHeight>>1) + (screenHeight>>3)+2+30, 0);
			}
			else
			{

				GameCore.graphics.drawImage(ballIcon, (screenWidth>>1)+(screenWidth>>3)+ (GameCore.tiltColumn * ((screenWidth>>4) + (screenWidth>>6))), (screenHeight>>1) + (screenHeight>>3)+6+30, 0);

				if (this.idleTimer > 400)
				{
					this.idleTimer = 0;
				}
			}
			
			GameCore.graphics.drawImage(leftSoftIcon, 0, GameCore.displayHeight-leftSoftIcon.getHeight(), 0);
			
			// One glyph-index array for each language index 0..5; the loop draws only the one
			// matching GameCore.language, centred on three quarters of the width.
			short[][] langNames = new short[][]
			{
				new short[] { 37, 77, 70, 75, 72, 82, 71 },
				new short[] { 37, 82, 79, 64, 133, 78, 75 },
				new short[] { 38, 81, 64, 77, 124, 64, 72, 82 },
				new short[] { 36, 68, 84, 83, 82, 66, 71 },
				new short[] { 41, 83, 64, 75, 72, 64, 77, 78, 0 },
			new short[] { 46, 68, 67, 68, 81, 75, 64, 77, 67, 82 } };
			
			GameCore.graphics.setColor(0xFFFABE);
			
			int k;
			
			for (k = 0; k < 6; k++)
			{
				if(k == GameCore.language)
				{
					GameCore.textSprites.drawText(langNames[k], (screenWidth>>1) + (screenWidth>>2) - (GameCore.textSprites.measureText(langNames[k], langNames[k].length)>>1), (screenHeight>>1) + (3*(screenHeight>>3)) - (screenHeight>>3)+ (screenHeight >> 5)-(40+5), langNames[k].length);
				}
			}
		}
		break;
		
		// Records page: menuPage 0..3 picks the six entries starting at menuPage*6, so records
		// needs at least 24 labels and values.
		case 7:
		{
			GameCore.textSprites.drawSprite(16+GameCore.menuPage, (GameCore.displayWidth >>1)-(GameCore.textSprites.widthOf(16+GameCore.menuPage)>>1), ((screenHeight>>2) + (screenHeight>>5))+4);
			GameCore.textSprites.drawSprite(16+GameCore.menuPage, (GameCore.displayWidth >>1)-(GameCore.textSprites.widthOf(16+GameCore.menuPage)>>1), ( screenHeight - (screenHeight >>4))-(screenHeight >>4));
			
			// Four glyphs on each side of the page title, once at the top and once near the
			// bottom, h/2 + h/16 + h/32 lower.
			for (int row = 0; row < 2; row++)  {
				for (int col = 0; col < 4; col++) {
					GameCore.textSprites.drawGlyph((byte)62, (GameCore.displayWidth >>1)-(GameCore.textSprites.widthOf(16+GameCore.menuPage)>>1)-15-(col*((screenWidth >> 5)+(screenWidth >> 5))), ((screenHeight>>2) + (screenHeight>>6))+3+(row * ((screenHeight>>1) + (screenHeight>>4)+(screenHeight>>5))));
					GameCore.textSprites.drawGlyph((byte)62, (GameCore.displayWidth >>1)+(GameCore.textSprites.widthOf(16+GameCore.menuPage)>>1)+5+(col*((screenWidth >> 5)+(screenWidth >> 5))), ((screenHeight>>2) + (screenHeight>>6))+3+(row * ((screenHeight>>1) + (screenHeight>>4)+(screenHeight>>5))));
				}
			}
			
		
			
			int start = GameCore.menuPage * 6;
			
			int row = 0;
			

			   for (int entry = start; entry < start + 6; entry++)
			   { 
				    {
			      	for (int i = 0; i < GameCore.records.labels[entry].length; i++)
					{
					    // The label of the entry equal to selectedItem is not drawn here; during
					    // name entry nameEntry is drawn on that row instead.
					    if (entry != GameCore.selectedItem)
					    {
					    	GameCore.textSprites.drawGlyph(
					    		GameCore.records.labels[entry][i], 
					    		(GameCore.displayWidth >> 3) + 
					    			(i * 9), 
					    			(GameCore.displayHeight >> 1) - 
					    				(GameCore.displayHeight >> 3) +
					    				(row * (screenHeight >> 4))
					    				);
					    }
					    
					}
										
					// A value of 0 is shown as six copies of glyph 13 instead of a number.
					if (GameCore.records.values[entry] == 0)
					{
						for (int i = 0; i < 6; i++)

						{
							GameCore.textSprites.drawGlyph((byte)13, (GameCore.displayWidth >> 1) + (GameCore.displayWidth >> 3) + (i * 9), (GameCore.displayHeight >> 1) - (GameCore.displayHeight >> 3) + (row * (screenHeight >> 4)));
						}
					}
					else
					{

						GameCore.textSprites.drawNumber(GameCore.records.values[entry], (GameCore.displayWidth >> 1) + (GameCore.displayWidth >> 2) + 20, (GameCore.displayHeight >> 1) - (GameCore.displayHeight >> 3) + (row * (screenHeight >> 4)));
					}
					
					row += 1;
				  
			   }	
	       }  
 
			tickerX -= 2;

			if (tickerX < -120)
			{
				tickerX = GameCore.displayWidth;
			}

			if (GameCore.enteringName)
			{
				GameCore.textSprites.drawSprite(37, tickerX, GameCore.displayHeight - 55);
			}
			
			if (!GameCore.enteringName)
            {
                GameCore.graphics.setColor(0xcccc);

                // A pending flashDir draws that arrow about one pixel smaller for this frame and
                // then clears it, so each left or right press briefly shrinks the matching arrow.
                if (flashDir == 1)
                {
                    GameCore.graphics.fillTriangle(1 + 1, screenHeight >> 1, 5 + 1, ((screenHeight >> 1) - 6) + 1, 5 + 1, ((screenHeight >> 1) + 6) - 1);
                    flashDir = 0x00;
                }
                else
                {
                    GameCore.graphics.fillTriangle(0 + 0, screenHeight >> 1, 5 + 2, (screenHeight >> 1) - 6, 5 + 2, (screenHeight >> 1) + 6);
                }
                if (flashDir == 0x02)
                {
                    GameCore.graphics.fillTriangle((screenWidth - 1) - 1, screenHeight >> 1, (screenWidth - 7) + 1, ((screenHeight >> 1) - 6) + 1, (screenWidth - 7) + 1, ((screenHeight >> 1) + 6) - 1);
                    flashDir = 0x00;
                }
                else
                {
                    GameCore.graphics.fillTriangle(screenWidth, screenHeight >> 1, screenWidth - 7, (screenHeight >> 1) - 6, screenWidth - 7, (screenHeight >> 1) + 6);
                }
            }
          			
			if (!GameCore.enteringName)
			{
				GameCore.graphics.drawImage(leftSoftIcon, 0, GameCore.displayHeight-leftSoftIcon.getHeight(), 0);				
			}
			
		}
		break;
		
		// Help menu with three rows, sprites 26..28, highlighted by subIndex.
		case 8:
		{
		    int k;
			for (k = 0; k < 3; k++)
			{
				if (this.subIndex == k)
				{

					GameCore.textSprites.drawSelected(26 + k, (screenWidth >> 1) - (GameCore.textSprites.widthOf(26+k)>>1), (GameCore.displayHeight >> 1) + (k * (GameCore.displayHeight >> 3)) -((screenHeight >> 4) + (screenHeight >> 5)));
				}
				else
				{
					GameCore.textSprites.drawSprite(26 + k, (screenWidth >> 1) - (GameCore.textSprites.widthOf(26+k)>>1), (GameCore.displayHeight >> 1) + (k * (GameCore.displayHeight >> 3)) - ((screenHeight >> 4) + (screenHeight >> 5)));
				}
			}
            // scrollLine is cleared on every frame here, so screen 10 opens at the top of its
            // text.
            scrollLine=0;			
			
			GameCore.graphics.drawImage(yesIcon, GameCore.displayWidth-yesIcon.getWidth(), GameCore.displayHeight-yesIcon.getHeight(), 0);
			
			GameCore.graphics.drawImage(leftSoftIcon, 0, GameCore.displayHeight-leftSoftIcon.getHeight(), 0);
			
		}
		break;
		
		// Exit prompt: if text 70 is narrower than the strip image, the strip is its backdrop;
		// otherwise a bordered rounded panel is drawn to the text's height.
		case 9:
		{
			if (GameCore.textSprites.widthOf(70) < menuStrip.getWidth())
			{
				GameCore.graphics.drawImage(menuStrip, ((GameCore.displayWidth >> 1)) - (menuStrip.getWidth() >> 1), ((GameCore.displayHeight >> 1))-16, 0);
			}
			else
			{

				GameCore.graphics.setColor(0x0e3a4c);
				GameCore.graphics.fillRoundRect(8, ((GameCore.displayHeight >> 1)) - GameCore.textSprites.heightOf(70) - 15, (GameCore.displayWidth-1) - 15, GameCore.textSprites.heightOf(70) + 10, 10, 10);
				
				GameCore.graphics.setColor(0xfffabe);
				GameCore.graphics.drawRoundRect(8, ((GameCore.displayHeight >> 1)) - GameCore.textSprites.heightOf(70) - 15, (GameCore.displayWidth-1) - 15, GameCore.textSprites.heightOf(70) + 10, 10, 10);
			}
			
			GameCore.textSprites.drawWrapped(70, 15, ((GameCore.displayHeight >> 1)) - GameCore.textSprites.heightOf(70) - 10);
			
			GameCore.graphics.drawImage(yesIcon, GameCore.displayWidth-yesIcon.getWidth(), GameCore.displayHeight-yesIcon.getHeight(), 0);
			
			GameCore.graphics.drawImage(leftSoftIcon, 0, GameCore.displayHeight-leftSoftIcon.getHeight(), 0);
		}
		break;
		
		case 10:
		{
			
			if (toggled)
			{
				
				GameCore.textSprites.drawSprite(40, (GameCore.displayWidth >>1)-(GameCore.textSprites.widthOf( 40)>>1), (screenHeight >>3)-5);
				

			GameCore.graphics.setColor(0xcccc);
			GameCore.graphics.fillTriangle(0, screenHeight >> 1, 5 + 2, (screenHeight >> 1) - 6, 5 + 2, (screenHeight >> 1) + 6);
			GameCore.graphics.fillTriangle(screenWidth, screenHeight >> 1, screenWidth - 7, (screenHeight >> 1) - 6, screenWidth - 7, (screenHeight >> 1) + 6);

				GameCore.graphics.setColor(0xcccc);
				if (this.scrollLine == 0)
				{
					GameCore.graphics.fillTriangle((screenWidth >>1)-5, (screenHeight-(screenHeight >>4))-10, (screenWidth >>1)+5, (screenHeight-(screenHeight >>4))-10, (screenWidth >>1), (screenHeight -(screenHeight >>4))) ;
				}
				else if (this.atEnd)
				{
					GameCore.graphics.fillTriangle((screenWidth >>1)-5, (screenHeight -(screenHeight >>4)), (screenWidth >>1)+5, (screenHeight-(screenHeight >>4)), (screenWidth >>1), (screenHeight-(screenHeight >>4))-10); 
				}
				else
				{
					GameCore.graphics.fillTriangle((screenWidth >>1)+5, (screenHeight-(screenHeight >>4)), (screenWidth >>1)+15, (screenHeight-(screenHeight >>4)), (screenWidth >>1)+10, (screenHeight-(screenHeight >>4))-10);
					GameCore.graphics.fillTriangle((screenWidth >>1)-5, (screenHeight-(screenHeight >>4))-10, (screenWidth >>1)+5, (screenHeight-(screenHeight >>4))-10, (screenWidth >>1), (screenHeight -(screenHeight >>4))) ;
				}

				// Draws the list from scrollLine between the two y bounds and returns the flag
				// that stops down presses from scrolling further.
				atEnd = GameCore.textSprites.drawItemsAndEnemies((screenHeight >> 3) + (screenHeight >> 4) + 10, screenHeight-(screenHeight >> 2), scrollLine);
			}
			else
			{

				GameCore.graphics.setColor(0xcccc);
				GameCore.graphics.fillTriangle(0, screenHeight >> 1, 5 + 2, (screenHeight >> 1) - 6, 5 + 2, (screenHeight >> 1) + 6);
				GameCore.graphics.fillTriangle(screenWidth, screenHeight >> 1, screenWidth - 7, (screenHeight >> 1) - 6, screenWidth - 7, (screenHeight >> 1) + 6);

				GameCore.textSprites.drawSprite(41, (GameCore.displayWidth >>1)-(GameCore.textSprites.widthOf( 41)>>1), (screenHeight >>3)-5);
				
				GameCore.graphics.setColor(0xcccc);
				// Mode picks the page: 1 draws only the down hint while render3D animates the
				// figure, 2 draws six icons with texts 42..47, and 3 draws five texts, 54 then
				// 48..51, with icons.
				switch (this.mode)
				{
				case 1:
					GameCore.graphics.fillTriangle((screenWidth >>1)-5, (screenHeight-(screenHeight >>4))-10, (screenWidth >>1)+5, (screenHeight-(screenHeight >>4))-10, (screenWidth >>1), (screenHeight -(screenHeight >>4))) ;
					GameCore.graphics.setColor(0xff0000);
					break;

				case 2:
					
					GameCore.textSprites.drawIcon((screenWidth >>2)+(screenWidth >>4), (screenHeight >>2)+2);
					GameCore.textSprites.drawIcon((screenWidth >>2)+(screenWidth >>4), (screenHeight >>2)+(screenHeight >>4)+(screenHeight >>5));
					GameCore.textSprites.drawIcon((screenWidth >>2)+(screenWidth >>4), (screenHeight >>1)-(screenHeight >>4));
					GameCore.textSprites.drawIcon((screenWidth >>2)+(screenWidth >>4), (screenHeight >>1)+(screenHeight >>5)+(screenHeight >>6));
					GameCore.textSprites.drawIcon((screenWidth >>2)+(screenWidth >>4), (screenHeight >>1)+(screenHeight >>3)+(screenHeight >>5));
					GameCore.textSprites.drawIcon((screenWidth >>2)+(screenWidth >>4), (screenHeight >>1)+(screenHeight >>2));

					GameCore.textSprites.drawSelected(42, 10 + (screenWidth >>2)+(screenWidth >>4), (screenHeight >>2)+2);
					GameCore.textSprites.drawSelected(43, 10 + (screenWidth >>2)+(screenWidth >>4), (screenHeight >>2)+(screenHeight >>4)+(screenHeight >>5));
					GameCore.textSprites.drawSelected(44, 10 + (screenWidth >>2)+(screenWidth >>4), (screenHeight >>1)-(screenHeight >>4));
					GameCore.textSprites.drawSelected(45, 10 + (screenWidth >>2)+(screenWidth >>4), (screenHeight >>1)+(screenHeight >>5)+(screenHeight >>6));
					GameCore.textSprites.drawSelected(46, 10 + (screenWidth >>2)+(screenWidth >>4), (screenHeight >>1)+(screenHeight >>3)+(screenHeight >>5));
					GameCore.textSprites.drawSelected(47, 10 + (screenWidth >>2)+(screenWidth >>4), (screenHeight >>1)+(screenHeight >>2));


					GameCore.graphics.fillTriangle((screenWidth >>1)+5, (screenHeight-(screenHeight >>4)), (screenWidth >>1)+15, (screenHeight-(screenHeight >>4)), (screenWidth >>1)+10, (screenHeight-(screenHeight >>4))-10);
					GameCore.graphics.fillTriangle((screenWidth >>1)-5, (screenHeight-(screenHeight >>4))-10, (screenWidth >>1)+5, (screenHeight-(screenHeight >>4))-10, (screenWidth >>1), (screenHeight -(screenHeight >>4))) ;
					break;
				case 3:
					GameCore.graphics.fillTriangle((screenWidth >>1)-5, (screenHeight -(screenHeight >>4)), (screenWidth >>1)+5, (screenHeight-(screenHeight >>4)), (screenWidth >>1), (screenHeight-(screenHeight >>4))-10); 

					GameCore.textSprites.drawSelected(54, 10 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 2));
					GameCore.textSprites.drawSelected(48, 10 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 2) + (screenHeight >> 3) + (screenHeight >> 6));
					GameCore.textSprites.drawSelected(49, 10 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 6)+1);
					GameCore.textSprites.drawSelected(50, 10 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 3) + (screenHeight >> 6)+ (screenHeight >> 7));
					GameCore.textSprites.drawSelected(51, 10 + (screenWidth >> 2) + (screenWidth >> 4), (screenHeight >> 1) + (screenHeight >> 2) + (screenHeight >> 5));

					GameCore.textSprites.drawIcon((screenWidth >>2)+(screenWidth >>4), (screenHeight >>2));
					GameCore.textSprites.drawIcon((screenWidth >>2)+(screenWidth >>4), (screenHeight >>2)+ (screenHeight >> 3)+(screenHeight >> 6));
					GameCore.textSprites.drawIcon((screenWidth >>2)+(screenWidth >>4), (screenHeight >>1) +(screenHeight >> 6)+1);
					GameCore.textSprites.drawIcon((screenWidth >>2)+(screenWidth >>4), (screenHeight >>1)+(screenHeight >> 3)+(screenHeight >> 6)+ (screenHeight >> 7));
					GameCore.textSprites.drawIcon((screenWidth >>2)+(screenWidth >>4), (screenHeight >>1)+ (screenHeight >> 2)+(screenHeight >> 5));
					break;
				}

			}
		
			// The orange pointers beside the title are placed from the width of sprite 41 in both
			// views.
			GameCore.graphics.setColor(0xaf7100);
			GameCore.graphics.fillTriangle((screenWidth >> 1) - (GameCore.textSprites.widthOf(41) >> 1) - 3, (screenHeight >> 3) - 5, (screenWidth >> 1) - (GameCore.textSprites.widthOf(41) >> 1) - 3, (screenHeight >> 3) + 5, (screenWidth >> 1) - (GameCore.textSprites.widthOf(41) >> 1) - 13, screenHeight >> 3);
			GameCore.graphics.fillTriangle((screenWidth >> 1) + (GameCore.textSprites.widthOf(41) >> 1) + 3, (screenHeight >> 3) - 5, (screenWidth >> 1) + (GameCore.textSprites.widthOf(41) >> 1) + 3, (screenHeight >> 3) + 5, (screenWidth >> 1) + (GameCore.textSprites.widthOf(41) >> 1) + 13, screenHeight >> 3);
				
			GameCore.graphics.drawImage(leftSoftIcon, 0, GameCore.displayHeight-leftSoftIcon.getHeight(), 0);
			
		}
		break;
		

		
		// Unlike screen 10, atEnd is refreshed here before the hints are drawn, so they match this
		// frame.
		case 11:
		{
			GameCore.graphics.drawImage(menuStrip, ((GameCore.displayWidth >>1))-(menuStrip.getWidth()>>1), ((GameCore.displayHeight >>3) + (GameCore.displayHeight >>4))-8, 0);
			
			GameCore.textSprites.drawSprite(27, (GameCore.displayWidth >>1)-(GameCore.textSprites.widthOf(27)>>1), ((GameCore.displayHeight >>3) + (GameCore.displayHeight >>4))+2);
			
			
			atEnd = GameCore.textSprites.drawHowToPlay((GameCore.displayHeight >>1) -40, screenHeight -(screenHeight >>2), scrollLine);
			GameCore.graphics.setColor(0xcccc);
			if (this.scrollLine == 0)
			{
				GameCore.graphics.fillTriangle((screenWidth >>1)-5, (screenHeight-(screenHeight >>4))-10, (screenWidth >>1)+5, (screenHeight-(screenHeight >>4))-10, (screenWidth >> 1), (screenHeight -(screenHeight>>4)));
				
			}
			else
				if (this.atEnd)
				{
					GameCore.graphics.fillTriangle((screenWidth >>1)-5, (screenHeight -(screenHeight >>4)), (screenWidth >>1)+5, (screenHeight-(screenHeight >>4)), (screenWidth >>1), (screenHeight-(screenHeight >>4))-10); 
					
				}
				else
				{
					GameCore.graphics.fillTriangle((screenWidth >>1)+5, (screenHeight-(screenHeight >>4)), (screenWidth >>1)+15, (screenHeight-(screenHeight >>4)), (screenWidth >>1)+10, (screenHeight-(screenHeight >>4))-10);
					
					GameCore.graphics.fillTriangle((screenWidth >>1)-5, (screenHeight-(screenHeight >>4))-10, (screenWidth >>1)+5, (screenHeight-(screenHeight >>4))-10, (screenWidth >>1), (screenHeight -(screenHeight >>4))) ;
				}
			
			GameCore.graphics.drawImage(leftSoftIcon, 0, GameCore.displayHeight-leftSoftIcon.getHeight(), 0);
			
		}
		break;
		
		// If sprite 13 is as wide as the screen or wider, it is wrapped from x=5 and the two lines
		// after it move 16 pixels lower.
		case 12:
		{
			GameCore.textSprites.drawSprite(9, (screenWidth >> 1) - (GameCore.textSprites.widthOf(9)>>1), (screenHeight >> 1) - 50);
			GameCore.textSprites.drawSprite(10, (screenWidth >> 1) - (GameCore.textSprites.widthOf(10)>>1), (screenHeight >> 1) - 34);
			GameCore.textSprites.drawSprite(11, (screenWidth >> 1) - (GameCore.textSprites.widthOf(11)>>1), (screenHeight >> 1) - 12);
			GameCore.textSprites.drawSprite(12, (screenWidth >> 1) - (GameCore.textSprites.widthOf(12)>>1), (screenHeight >> 1) + 4);
			
			
			if (screenWidth > GameCore.textSprites.widthOf(13))
			{
				GameCore.textSprites.drawSprite(13, (screenWidth >> 1) - (GameCore.textSprites.widthOf(13)>>1), (screenHeight >> 1) + 26);
				GameCore.textSprites.drawSprite(14, (screenWidth >> 1) - (GameCore.textSprites.widthOf(14)>>1), (screenHeight >> 1) + 42);
				GameCore.textSprites.drawSprite(15, (screenWidth >> 1) - (GameCore.textSprites.widthOf(15)>>1), (screenHeight >> 1) + 58);
			}
			else
			{
				GameCore.textSprites.drawWrapped(13, 5, (screenHeight >> 1) + 26);
				GameCore.textSprites.drawSprite(14, (screenWidth >> 1) - (GameCore.textSprites.widthOf(14)>>1), (screenHeight >> 1) + 58);
				GameCore.textSprites.drawSprite(15, (screenWidth >> 1) - (GameCore.textSprites.widthOf(15)>>1), (screenHeight >> 1) + 74);
			}
			
			GameCore.graphics.drawImage(leftSoftIcon, 0, GameCore.displayHeight-leftSoftIcon.getHeight(), 0);
		}
		break;
		
		// Confirmation: wrapped text 52 placed its own height above the middle, with yes on the
		// right and no on the left.
		case 13:
		{
			GameCore.textSprites.drawWrapped(52, 15, (GameCore.displayHeight >> 1) - GameCore.textSprites.heightOf(52));
			
			GameCore.graphics.drawImage(yesIcon, GameCore.displayWidth-yesIcon.getWidth(), GameCore.displayHeight-yesIcon.getHeight(), 0);
			
			GameCore.graphics.drawImage(noIcon, 0, GameCore.displayHeight-noIcon.getHeight(), 0);
		}
		break;
		
		}
		
		// nameEntry exists only when enteringName was set at construction, which is the same
		// condition checked here.
		if (GameCore.screen == 7 && GameCore.enteringName)
		{

			// The cursor row is selectedItem%6, matching the six entries shown per records page.
			nameEntry.draw(GameCore.displayWidth>>3 ,(GameCore.displayHeight >> 1) - (GameCore.displayHeight >> 3) + (GameCore.selectedItem%6) * (screenHeight>> 4)+3);

			GameCore.textSprites.drawSprite(38,0 , GameCore.displayHeight - 15);
			
			GameCore.graphics.drawImage(
			    yesIcon, 
				GameCore.displayWidth-yesIcon.getWidth(), 
				GameCore.displayHeight-yesIcon.getHeight(), 
				0
			);
		}
		
		// Cleanup runs after this frame is drawn: it drops the menu models, empties GameCore.props
		// and clears the navigator.
		if(exitRequested){
			
			releaseResources();
			for(int k0=0;k0<GameCore.props.length;k0++){
			    GameCore.props[k0]=null;	
			}
			InputHandler.navigator.clear();
			
			return;
		}
	}
	

	/**
	 * Draws the 3D layer into GameCore.graphics. The target is bound first and always released in
	 * finally, even if a render throws, and any exception is only printed.
	 */
	public final void render3D()
	{
		try
		{

			GameCore.renderer3D.bindTarget(GameCore.graphics);												
			// Clearing with clearBackground also draws the scrolling tiled image.
			GameCore.renderer3D.clear(GameCore.clearBackground);
			
			// On the main rows the full menu scene is drawn: balls, title, props 1..5, enemy and
			// all five slots.
			if (this.active)
			{

				this.ballLeft.render();

				this.ballRight.render();

				this.title.render();
				int k;
				for (k = 1; k < 6; k++)
				{
					GameCore.props[k].render();
				}
				
				enemy.render();
				
				for (k = 0; k < 5; k++)
				{
					this.slots[k].render();
				}
			}

			// Sub-screens add their own models, and screens 5, 6 and 8 also spin the marker by
			// 300*spinRate degrees per frame.
			switch (GameCore.screen)
			{
			case 5:
				this.marker.render();
				this.marker.rotate(300.0F * GameCore.spinRate, 1.0f, 1.0f, 1.0f);
				break;
			// Options keep slot 1, the balls and the marker in view.
			case 6:
				this.marker.rotate(300.0F * GameCore.spinRate, 1.0f, 1.0f, 1.0f);
				this.slots[1].render();
				this.ballLeft.render();
				this.ballRight.render();

				this.marker.render();
				
				break;
			case 7:
				this.slots[2].render();
				this.ballLeft.render();
				this.ballRight.render();

				break;
			case 8:
				this.marker.render();
				this.slots[3].render();
				this.ballLeft.render();
				this.ballRight.render();	    
	    		this.marker.rotate(300.0F * GameCore.spinRate, 1.0f, 1.0f, 1.0f);

				break;
			case 10:	
			if(!toggled){
				             								
			    int i;

	          // Mode 1 only advances playerFigure's animation and breaks out without rendering
	          // anything else.
	          if (mode == 1 && subIndex == 0)
			   {
			       this.playerFigure.animTime +=GameCore.deltaTime;

				   // keep the animation looping inside its frame range
				   if (this.playerFigure.animTime >= 8600 || this.playerFigure.animTime <= 7601) this.playerFigure.animTime = 7601;

				    this.playerFigure.animate(this.playerFigure.animTime);
				   break;
				    
			   }
				
			   // Mode 2 spins props 1, 3 and 5 one way and props 0, 2 and 4 the other way, then
			   // renders all six.
			   if (mode == 2 && subIndex == 0)
			   {
				   GameCore.props[1].rotate(300.0F * GameCore.spinRate, 0.0F, -1.0F, 0.0F);
				   GameCore.props[3].rotate(300.0F * GameCore.spinRate, 0.0F, -1.0F, 0.0F);
				   GameCore.props[5].rotate(300.0F * GameCore.spinRate, 0.0F, -1.0F, 0.0F);
				   GameCore.props[0].rotate(300.0F * GameCore.spinRate, 0.0F, 1.0F, 0.0F);
				   GameCore.props[2].rotate(300.0F * GameCore.spinRate, 0.0F, 1.0F, 0.0F);
				   GameCore.props[4].rotate(300.0F * GameCore.spinRate, 0.0F, 1.0F, 0.0F);
				   
				   for (i = 0; i < 6; i++)
				   {
					   GameCore.props[i].render();
				   }
				   
				   break;
			   }
			   // Mode 3 renders the five column models first and spins them after, so each
			   // rotation shows on the next frame; it then falls through to the default break.
			   if (mode == 3 && subIndex == 0)
			   {
				   hardBall.render();
				   orbit.render();
				   crusher.render();
				   enemy.render();		   		   
				   softBall.render();

				   softBall.rotate(300.0F * GameCore.spinRate, 0.0F, 0.0F, 1.0F);
				   hardBall.rotate(300.0F * GameCore.spinRate, 1.0F, 1.0F, 0.0F);
				   orbit.rotate(300.0F * GameCore.spinRate, 1.0F, 1.0F, 1.0F);
				   crusher.rotate(300.0F * GameCore.spinRate, 0.0F, 1.0F, 0.0F);
				   enemy.rotate(300.0F * GameCore.spinRate, 0.0F, 1.0F, 0.0F);
			   }   
			}
			default:
			    break;
			
			}
            

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			GameCore.renderer3D.releaseTarget();
		}        	                                            
	}
	
	/**
	 * One menu tick. It animates the name cursor and, on the main rows, the title and props. It
	 * handles audio stop requests and eases the bars, then applies InputHandler.action and clears
	 * it. Last, it either hands off to play or scrolls the background and spins the flanking
	 * balls.
	 */
	public final void update()
	{

		if(GameCore.enteringName){
			nameEntry.update();
		}
		
		if (this.active)
		{
			// The title runs at half speed and loops within 10868..12108; any value outside that
			// range, including the constructor's 10808, restarts at 10868.
			this.title.animTime += GameCore.deltaTime/2;
			if(this.title.animTime > 12108 || this.title.animTime < 10868)
				this.title.animTime = 10868;
				
			title.node.animate(title.animTime);

			this.angle += GameCore.spinRate;
			
			if (this.angle >= 360.0F) {
				this.angle = 0.0F;
		    }
			
			// Props and enemy are moved by writing entries 3, 7 and 11 of their transform arrays
			// from cos and sin of angle plus a phase for each model. For example, props[3] gets
			// 6*cos(angle) and -15 + 5*sin(angle), so it swings about 0 and -15 with amplitudes 6
			// and 5.
			GameCore.props[5].transform[3] = 0.0f + 4.0f *(float)Math.cos(this.angle + 5);
			GameCore.props[5].transform[7] = -2.0f + 3.0f *(float)Math.sin(this.angle + 5);
			
			GameCore.props[1].transform[3] = 0.0f + 6.0f * (float)Math.cos(this.angle + 10);
			GameCore.props[1].transform[11] = -15f + 4.0f * (float)Math.sin(this.angle + 10);
			
			GameCore.props[2].transform[3] = 0.0f + 12.0f * (float)Math.cos(this.angle + 15);
			GameCore.props[2].transform[7] = -2.0f + 12.0f *(float)Math.cos(this.angle + 15);
			GameCore.props[2].transform[11] = -35.0f + 12.0f * (float)Math.sin(this.angle + 15);
			
			GameCore.props[3].transform[3] = 0.0f + 6.0f * (float)Math.cos(this.angle);
			GameCore.props[3].transform[11] =-15f + 5.0f * (float)Math.sin(this.angle);
			
			GameCore.props[4].transform[3] = 0.0f + 6.0f * (float)Math.cos(this.angle + 20);
			GameCore.props[4].transform[11] = -15f + 5.0f * (float)Math.sin(this.angle + 20);
			
			this.enemy.transform[3] = 0.0f + 5.0f * (float)Math.cos(this.angle - 5);
			this.enemy.transform[11] = -15.0f + 5.0f* (float)Math.sin(this.angle - 5);

			int k;
			
			for(k=1;k<6;k++){
		        GameCore.props[k].rotate(300.0F * GameCore.spinRate, 0.0F, 1.0F, 0.0F);
			}
			
			this.enemy.rotate(300.0F * GameCore.spinRate, 0.0F, 1.0F, 0.0F);
	
		
			
			// On the main rows the bars snap to their targets. At w=240 one step is 15 + 3 + 2 =
			// 20 pixels, so slider 4 gives 80.
			musicBar = (((screenWidth >> 4) + (screenWidth >> 6)) + 2) * GameCore.musicSlider;
			effectsBar = (((screenWidth >> 4) + (screenWidth >> 6)) + 2) * GameCore.effectsSlider;
			vibrationBar = (((screenWidth >> 4) + (screenWidth >> 6)) + 2) * GameCore.vibrationSlider;

			
		  
		}
		
		    // In sound mode 2 a player found prefetched is stopped; the stop and the volume
		    // reapply below swallow any exception, and the flag is cleared either way.
		    if (Settings.soundMode == 2 && GameCore.audio.player.getState() == Player.PREFETCHED)
		    {
		        Settings.stopRequested = true;
		    }

			if (Settings.stopRequested)
			{
				try
				{
					GameCore.audio.player.stop();
					GameCore.audio.applyVolume();
				}
				catch (Exception exception)
				{
				}
			
			Settings.stopRequested = false;

			}
		// On options each bar moves one pixel per update toward its target, so a slider change
		// animates instead of jumping.
		if (GameCore.screen == 6)
		{

			if (GameCore.musicSlider >= 0 && this.musicBar < (((screenWidth >> 4) + (screenWidth >> 6)) + 2) * GameCore.musicSlider)
			{
				this.musicBar += 1;
			}
			else if (GameCore.musicSlider >= 0 && this.musicBar > (((screenWidth >> 4) + (screenWidth >> 6)) + 2) * GameCore.musicSlider)
			{
				this.musicBar -= 1;
			}

			if (GameCore.effectsSlider >= 0 && this.effectsBar < (((screenWidth >> 4) + (screenWidth >> 6)) + 2) * GameCore.effectsSlider)
			{
				this.effectsBar += 1;
			}
			else if (GameCore.effectsSlider >= 0 && this.effectsBar > (((screenWidth >> 4) + (screenWidth >> 6)) + 2) * GameCore.effectsSlider)
			{
				this.effectsBar -= 1;
			}

			if (GameCore.vibrationSlider >= 0 && this.vibrationBar < (((screenWidth >> 4) + (screenWidth >> 6)) + 2) * GameCore.vibrationSlider)
			{
				this.vibrationBar += 1;
			}
			else if (GameCore.vibrationSlider >= 0 && this.vibrationBar > (((screenWidth >> 4) + (screenWidth >> 6)) + 2) * GameCore.vibrationSlider)
			{
				this.vibrationBar -= 1;
			}
			
		
		}
		
		

		// Action 1 steps back, 2 steps forward, 4 and 8 lower and raise settings or turn pages, 16
		// and 64 select, and 32 goes back. Each branch clears action when done so a press is
		// handled once, but select on screen 9 returns before that.
		if (InputHandler.action > 0) {

		    switch (InputHandler.action) {

			case 1:
			{
		            
		        // On the main rows the screen itself moves, with 0 wrapping to 4. The slots are
		        // re-laid out, and with effects on in sound mode 1 or 2, sound 0 is replayed.
		        // Since the screen then stays within 0..4, the switch below does nothing in that
		        // case.
		        if(this.active){

					GameCore.screen -= 1;

					if (GameCore.screen < 0) {
						GameCore.screen = 4;
					}

					layoutSlots(GameCore.screen);

					if (GameCore.effectsOn && (Settings.soundMode == 1 || Settings.soundMode == 2)){
						GameCore.audio.stop();
						GameCore.audio.play(0);
					}
		        }
		        
				switch (GameCore.screen) {

				case 5:
					this.marker.setPosition(this.marker.getX(), this.marker.getY() + 2.2F, this.marker.getZ());

					// stage cycles 0..3. The marker moves 2.2 units per step, and
					// wrapping to stage 3 places it at the bottom row (-5.5).
					GameCore.stage -= 1;

					if (GameCore.stage < 0) {
						GameCore.stage = 3;
						this.marker.setPosition(this.marker.getX(), -5.5F, this.marker.getZ());
					}

					break;
				// Marker x is pinned to -xOffset and y rises 2.2 per row; wrapping from row 0 to
				// row 4 puts it at -4.7.
				case 6:
					this.marker.setPosition(-this.xOffset, this.marker.getY() + 2.2F, this.marker.getZ());
					
					this.menuIndex--;
					
					System.out.println("000000000000" + this.marker.getY() + 2.2F);
					
					if (this.menuIndex < 0) {
						this.menuIndex = 4;
						this.marker.setPosition(-this.xOffset, -4.7F, this.marker.getZ());
						System.out.println("1111111111111" + this.marker.getY() + 2.2F);
					}

					break;
				// After each step, marker x is -scaleToScreen(5.5 - subIndex). Going up from
				// subIndex 1 sets -scaleToScreen(5.5) for row 0, and wrapping to 2 sets
				// -scaleToScreen(3.5). At 3:4 the rows sit at x -5.5, -4.5 and -3.5.
				case 8:
					this.marker.setPosition(-scaleToScreen(6.5F - this.subIndex), this.marker.getY() + 2.2F, this.marker.getZ());
					
					this.subIndex--;
					if (this.subIndex < 0) {
						this.subIndex = 2;
						this.marker.setPosition(-scaleToScreen(3.5F), -3.2F, this.marker.getZ());
					}

					break;
				case 10:
					// In screen 10, subIndex must be 0. When toggled, up scrolls scrollLine down to
					// 0; otherwise it lowers mode, which cannot go below 1.
					if(this.subIndex == 0){
					if(toggled){
					  if (scrollLine>0)
					      scrollLine--;
					}else 
					  if(mode > 1)
					      mode--;   
					
					}
					      
					break;
				case 11:

			
						if (scrollLine>0)
						    scrollLine--;
						
						break;
					
				case 7:
				case 12:
				default:
					break;
				}

				InputHandler.action = 0;
			}
			break;
			case 2:
			{
		    // Mirror of the step back: screen 4 wraps to 0.
		    if(this.active){
					GameCore.screen += 1;

					if (GameCore.screen > 4) {
						GameCore.screen = 0;
					}

					layoutSlots(GameCore.screen);

					if (GameCore.effectsOn && (Settings.soundMode == 1 || Settings.soundMode == 2)) {
						GameCore.audio.stop();
						GameCore.audio.play(0);
					}
		    }
				switch (GameCore.screen) {

				case 5:
				this.marker.setPosition(this.marker.getX(), this.marker.getY() - 2.2F, this.marker.getZ());

				GameCore.stage += 1;

				if (GameCore.stage > 3) {
					GameCore.stage = 0;
					this.marker.setPosition(this.marker.getX(), 1.2F, this.marker.getZ());
				}

				break;
				case 6:
				this.marker.setPosition(-this.xOffset, this.marker.getY() - 2.2F, this.marker.getZ());
				
				this.menuIndex += 1;
					
				if (this.menuIndex > 4) {
					this.menuIndex = 0;
					this.marker.setPosition(-this.xOffset, 3.8F, this.marker.getZ());
				}
				
				break;
				// Same x rule as the step back, computed from subIndex before it is raised: from
				// row 0, -scaleToScreen(4.5) lands on row 1.
				case 8:
					this.marker.setPosition(-scaleToScreen(4.5F - this.subIndex), this.marker.getY() - 2.2F, this.marker.getZ());
					
					this.subIndex += 1;
					if (this.subIndex > 2) {
						this.subIndex = 0;
						this.marker.setPosition(-scaleToScreen(5.5F), 1.2F, this.marker.getZ());
					}
					break;
				
				case 10:

					if(subIndex == 0){
					if(!toggled){
					     
					  if(mode < 3)
					      mode++;    
							
					}
					else {
					     
					 // atEnd comes from the text scroll in paint. Once the scroll reports the end,
					 // further down presses stop advancing scrollLine.
					 if (!atEnd)
					     scrollLine++;
					 
					}
				}
					
					break;
			
							
				case 11:
					if(!atEnd)
	                    scrollLine++;
					
					break;
				case 7:
				case 12:
				default:
					break;
				}

				InputHandler.action = 0;
			}
			break;
			case 4:
			{
				switch (GameCore.screen)
				{
				// On main row 4 this turns the tilt option off: tiltColumn 0, tiltMode 3,
				// sensorFound false.
				case 4:
	            {
					GameCore.tiltColumn = 0;
					GameCore.tiltMode = 3;
					MainMIDlet.sensorFound = false;
				}
	 
				break;
				case 6:
				switch (this.menuIndex)
				{
				case 0:

				    // musicSlider and volumeLevel move together, one step or 25 at a time. At 25,
				    // one press gives 0, so volume is switched off and the player muted.
				    if (GameCore.musicSlider > 0)
				    {
				        GameCore.musicSlider -= 1;
				    }
					
					// Volume moves in steps of 25 across 0..100, alongside musicSlider's 0..4.
					// Reaching 0 or below switches volume off and mutes the audio.
					if (Settings.volumeLevel > 0){
						Settings.volumeLevel -= 25;
						GameCore.audio.applyVolume();
					}
					if (Settings.volumeLevel <= 0) {
						GameCore.volumeOn = false;
						GameCore.audio.mute();
					}
					break;
				case 1:
					// Each press vibrates for 100 times the new slider value, so at 0 the duration
					// is 0.
					if (GameCore.vibrationSlider > 0) 
					    GameCore.vibrationSlider -= 1;
					
					
					if (GameCore.vibrationSlider >=0)
					{
						MainMIDlet.vibrateDuration = 100 * GameCore.vibrationSlider;
						MainMIDlet.vibrate();
					}
					
					break;
				case 2:
					if (GameCore.effectsSlider > 0)
					{
						GameCore.effectsSlider -= 1;
					}
					// Sound 0 plays after each decrease, and once the level reaches 0, effectsOn
					// is cleared.
					if (Settings.effectsLevel > 0)
					{
						Settings.effectsLevel -= 25;
						GameCore.audio.play(0);
					}
					if (Settings.effectsLevel <= 0)
					{
						GameCore.effectsOn = false;
					}
					break;
				case 3:
					// Language cycles through 0..5, wrapping from 0 to 5; the slot textures are
					// reloaded and the text sprites reset for the new language.
					if (GameCore.language > 0)
					{
						GameCore.language -= 1;
					}
					else
					{
						GameCore.language = 5;
					}
					loadLanguageImages();
					GameCore.textSprites.reset();
					break;
				case 4:
				default:
				    break;
				}

				// every option row on this screen also switches the sensor option off
				GameCore.tiltColumn = 0;
				GameCore.tiltMode = 3;
				MainMIDlet.sensorFound = false;

				break;
				// Records page cycles 0..3, wrapping from 0 to 3, and flags the left arrow for one
				// frame.
				case 7:

					GameCore.menuPage -= 1;

					if (GameCore.menuPage < 0) {
					GameCore.menuPage = 3;
				}

				flashDir = 1;
				break;
				case 9:
				break;
				// Left flips screen 10 between its two views, as right does; either way scrolling
				// restarts at 0 and mode at 1.
				case 10:
					if(this.subIndex == 0){
					if(toggled){
					   
						toggled=false;
					}
					else{
					    
						toggled=true;
					}
					
					}
					
					if (scrollLine>0)
					    scrollLine=0;
					
					if(mode > 1)
					    mode=1;
				    
				    
				    break;
			    default:
				break;
				}

				InputHandler.action = 0;
			}
			break;
			case 8:
			{
				switch (GameCore.screen)
				{
				case 6:
				switch (this.menuIndex)
				{
				case 0:
					// Raising music turns volume back on even when volumeLevel is already 100.
					GameCore.volumeOn = true;
					if (GameCore.musicSlider < 4)
					{
					    GameCore.musicSlider += 1;
					}
					if (Settings.volumeLevel < 100)
					{
						Settings.volumeLevel += 25;
						GameCore.audio.applyVolume();
					}
					break;
				case 1:
					if (GameCore.vibrationSlider < 4)
					{
						GameCore.vibrationSlider += 1;
					}
					// Vibrates on every press, even when the slider is already at 4.
					MainMIDlet.vibrateDuration = 100 * GameCore.vibrationSlider;
					MainMIDlet.vibrate();

					break;
				case 2:
					GameCore.effectsOn = true;
					if (GameCore.effectsSlider < 4)
					{
						GameCore.effectsSlider += 1;
					}
					if (Settings.effectsLevel < 100)
					{
						Settings.effectsLevel += 25;
						GameCore.audio.play(0);
					}
							
					break;
				case 3:
				{
					if (GameCore.language < 5)
					{
						GameCore.language += 1;
					}
					else
					{
						GameCore.language = 0;
					}
					loadLanguageImages();
					GameCore.textSprites.reset();

				}
				break;
				// Row 4 turns the tilt option on; tiltColumn 4 puts the ball icon on the last
				// column and highlights sprite 22.
				case 4:
				{
					GameCore.tiltColumn = 4;
					GameCore.tiltMode = 1;
					MainMIDlet.sensorFound = true;
				}

				break;
				default:
					break;
			    }

				break;

				case 7:
				{
					GameCore.menuPage += 1;

					if (GameCore.menuPage > 3) {
						GameCore.menuPage = 0;
					}

					// Flags the right arrow for one frame.
					flashDir = 2;
				}
			    break;

			case 10:{
					
					if(subIndex == 0){
					if(!toggled){
					    
						toggled=true;
					}
					else{
					  
						toggled=false;
						
					}
										
					}
										
					if (scrollLine>0)
					    scrollLine=0;
					
					if(mode > 1)
					    mode=1;
				    
				    
				    break;
				}
				
			case 11:
			case 12:
			default:
				break;
			}

			InputHandler.action = 0;

			}

			break;

			// Select leaves the main rows and opens the sub-screen for the chosen row: 0 opens 5,
			// 1 opens 6, 2 opens 7, 3 opens 8 and 4 opens 9.
			case 64:
			case 16:
			{
				if (this.active)
				{
				    this.active = false;
				}
										
				switch (GameCore.screen)
				{
	             case 0:
				{
					// Marker y for stage 0..3 is 1.2, -1.2, -3.4 or -5.6, at x -xOffset.
					this.marker.setPosition(-this.xOffset, 1.2F, -15.0F);
					
					if (GameCore.stage == 1)
					{
					    this.marker.setPosition(-this.xOffset, -1.2F, -15.0F);
					}
					else if (GameCore.stage == 2)
					{
					    this.marker.setPosition(-this.xOffset, -3.4F, -15.0F);
					}
					else if (GameCore.stage == 3)
							this.marker.setPosition(-this.xOffset, -5.6F, -15.0F);

					GameCore.screen = 5;
				}
				break;
				case 1:
				this.idleTimer += GameCore.deltaTime;

				// Row 1 opens options with slot 1 and the balls raised to y=7 and the marker on
				// the first option at y=3.9.
				this.slots[1].setPosition(this.slots[1].getX(), 7.0F, this.slots[1].getZ());
				this.ballLeft.setPosition(this.slots[1].getX() - 5.0F, 7.0F, this.slots[1].getZ());
				this.ballRight.setPosition(this.slots[1].getX() + 5.0F, 7.0F, this.slots[1].getZ());
				this.marker.setPosition(-this.xOffset, 3.9F, -15.0F);				
				GameCore.screen = 6; 
				break;
				case 2:
					// Row 2 opens records with slot 2 and the balls raised to y=5 at z=-15.7.
					this.slots[2].setPosition(
						this.slots[2].getX(),
						5.0F, 
						-15.7F
					);
					
					this.ballLeft.setPosition(
						this.slots[2].getX() - 5.0F, 
						5.0F, 
						-15.7F
					);
					
					this.ballRight.setPosition(
						this.slots[2].getX() + 5.0F, 
						5.0F, 
						-15.7F
					);
					
					GameCore.screen = 7;
					break;
				case 3:
					slots[3].setPosition(
						slots[3].getX(),
						5.0F, 
						slots[3].getZ()
					);
					
					this.ballLeft.setPosition(
						this.slots[3].getX() - 5.0F, 
						5.0F, 
						this.slots[3].getZ()
					);
					
					this.ballRight.setPosition(
						this.slots[3].getX() + 5.0F, 
						5.0F,
						this.slots[3].getZ()
					);
					
					// The marker starts on help row 0 at x -scaleToScreen(5.5), the same rule that
					// up and down use on screen 8.
					this.marker.setPosition(-scaleToScreen(5.5F), 1.2F, -15.0F);
					
					GameCore.screen = 8;
					break;
					
				case 4:
				GameCore.screen = 9;
				break;
				case 5:					
					// A stage with stars shows the confirmation screen 13 instead. Otherwise play
					// starts with no reward, and helpIndex and showHelp are chosen from the stage.
					if(GameCore.stars[GameCore.stage]>0){
					    GameCore.screen = 13;
					}
					else{
					    startPlay=true;
					    GameCore.rewardCount=0;
						// rewardCount was just set to 0, so only the stage decides: stage 0 gets
						// help 0, stage 1 help 2, stage 2 help 3, and stage 3 no help.
						if(GameCore.stage == 0 && GameCore.rewardCount==0){
						  GameCore.showHelp=true;	
						  GameCore.helpIndex=0;
						}
						else if(GameCore.stage == 1 && GameCore.rewardCount==0){
						  GameCore.showHelp=true;	
						  GameCore.helpIndex=2;
						}
						else if(GameCore.stage == 2 && GameCore.rewardCount==0){
						    
						  GameCore.showHelp=true;	
						  GameCore.helpIndex=3;
						}
						else if(GameCore.stage == 3 && GameCore.rewardCount==0){
						  GameCore.showHelp=false;									    
						}
					}
					
					      						
					
					break;
				
				case 8:

					// Opening any help row resets screen 10 to its paged view on page 1.
					mode=1;
   					toggled=false;								   					
				    
					if(this.subIndex == 0){
					    
                        GameCore.screen =10 ;            
					    
						// Props and enemy line up in one column at z=-14, x =
						// -(intToScreenUnits(14) - scaleToScreen(1.43)), which at 3:4 is -(7*0.75
						// - 1.43) = -3.82. props[2] instead uses the farther column at z=-25.
						GameCore.props[0].setPosition(-(intToScreenUnits(14)- scaleToScreen(1.43f)),2.1f,-14.0f);						    
						GameCore.props[1].setPosition(-(intToScreenUnits(14)- scaleToScreen(1.43f)),0.6f,-14.0f);						    
						GameCore.props[2].setPosition(-(intToScreenUnits(25)- scaleToScreen(2.19f)),-1.9f,-25.0f);
						GameCore.props[3].setPosition(-(intToScreenUnits(14)- scaleToScreen(1.43f)),-2.9f,-14.0f);						    
						GameCore.props[4].setPosition(-(intToScreenUnits(14)- scaleToScreen(1.43f)),-4.4f,-14.0f);						    
						GameCore.props[5].setPosition(-(intToScreenUnits(14)- scaleToScreen(1.43f)),3.6f,-14.0f);						    
						this.enemy.setPosition(-(intToScreenUnits(14)- scaleToScreen(1.43f)),-5.2f,-14.0f);						    

					}
					
					
					else
					if (this.subIndex == 1){
						
				        this.scrollLine = 0;						
						// Row 1 opens screen 11 with its text at the top.
						GameCore.screen = 11;
					}
					else
					if (this.subIndex == 2)
					{
						GameCore.screen = 12;
					}
					break;
				case 9:
					// Returns at once; the cleanup runs in the next paint.
					exitRequested=true;
					return;
					
				case 13:
				{
				    // Continuing keeps the stage's saved stars and rounds; help 1 shows only for
				    // stage 0 with 3 stars.
				    startPlay=true;
				    GameCore.rewardCount=GameCore.stars[GameCore.stage];
				    GameCore.continueRounds=GameCore.roundsLeft[GameCore.stage];
					if(GameCore.rewardCount==3&&GameCore.stage==0)
					{
					    GameCore.showHelp=true;	
					    GameCore.helpIndex=1;
					}
					else
					 GameCore.showHelp=false;		
				}
				break;				
				
				default:
					break;
				}

				InputHandler.action = 0;
			}
			break;

			// Action 32 goes back. Screens 5, 6, 8 and 9 return to main rows 0, 1, 3 and 4,
			// screens 10, 11 and 12 return to screen 8, and screens 7 and 13 have their own rules.
			case 32:
			{
				switch (GameCore.screen)
				{
				case 5:
					this.active = true;
					GameCore.screen = 0;
					// Leaving stage selection resets the stage to 0.
					GameCore.stage = 0;

					layoutSlots(GameCore.screen);
					break;
				case 6:
					this.active = true;
					GameCore.screen = 1;
					this.menuIndex = 0;

					// Leaving options snaps the bars to their targets and saves GameCore.records.
					this.musicBar = ((((screenWidth >> 4) + (screenWidth >> 6)) + 2) * GameCore.musicSlider);
					this.effectsBar = ((((screenWidth >> 4) + (screenWidth >> 6)) + 2) * GameCore.effectsSlider);
					this.vibrationBar = ((((screenWidth >> 4) + (screenWidth >> 6)) + 2) * GameCore.vibrationSlider);

					layoutSlots(GameCore.screen);
					GameCore.records.save();
					break;

				case 7:
					// After a cleared world, back from records goes on to the next stage, capped
					// at 3, in stage selection instead of the main rows. The marker is placed for
					// that stage as select on row 0 does.
					if (!GameCore.worldCleared)
					{
						this.active = true;
						GameCore.screen = 2;

						GameCore.menuPage = 0;
						layoutSlots(GameCore.screen);
					}

					else
					{
						GameCore.screen = 5;
						GameCore.menuPage = 0;

						if (GameCore.stage < 3) {
							GameCore.stage += 1;
						}

						this.marker.setPosition(-this.xOffset, 1.2F, -15.0F);

						if (GameCore.stage == 1)
						{
							this.marker.setPosition(-this.xOffset, -1.2F, -15.0F);
						}
						else if (GameCore.stage == 2)
						{
							this.marker.setPosition(-this.xOffset, -3.4F, -15.0F);
						}
						else if (GameCore.stage == 3)
							this.marker.setPosition(-this.xOffset, -5.6F, -15.0F);
					}
				break;
				
				case 8:
					this.active = true;
					GameCore.screen = 3;
					this.subIndex = 0;
					layoutSlots(GameCore.screen);
					break;
				case 9:
					this.active = true;
					GameCore.screen = 4;

					layoutSlots(GameCore.screen);
				break;
				case 11:
				case 10:
				case 12:
			    // Props and enemy are put back at fixed spots at z=-10 before returning to help;
			    // update's circling rewrites them only once a main row is active again.
			    GameCore.screen = 8;							 			
				GameCore.props[0].setPosition(5.0f,0.0f,-10.0F);
				GameCore.props[2].setPosition(0.0f,-4.0f,-10.0F);
			    GameCore.props[1].setPosition(0.0f,-1.0F,-10.0F);
				GameCore.props[3].setPosition(0.0f,-1.0F,-10.0F);
				GameCore.props[4].setPosition(0.0f,-1.0F,-10.0F);
				GameCore.props[5].setPosition(0.0f,-1.0F,-10.0F);
				this.enemy.setPosition(0.0f,-4.0f,-10.0F);						
				break;
				
				// Back on the confirmation restarts the stage from scratch: stars and attempts
				// become 0, roundsLeft 5, and records are saved and disposed. With rewardCount 0,
				// the help index then follows the stage as 0, 2, 3 or none.
				case 13:
				    startPlay=true;
				    GameCore.stars[GameCore.stage]=0;
				    GameCore.roundsLeft[GameCore.stage]=5;
				    GameCore.attempts[GameCore.stage]=0;
					GameCore.records.save();
					GameCore.records.dispose();
					GameCore.showHelp=true;	
					GameCore.helpIndex=0;
					GameCore.rewardCount=0;
				    GameCore.continueRounds=0;	
					GameCore.pendingMode=0;
			    
					if(GameCore.stage==0&&GameCore.rewardCount==0){
						  GameCore.showHelp=true;	
						  GameCore.helpIndex=0;
						}
						else if(GameCore.stage==1&&GameCore.rewardCount==0){
						  GameCore.showHelp=true;	
						  GameCore.helpIndex=2;
						}
						else if(GameCore.stage==2&&GameCore.rewardCount==0){
						    
						  GameCore.showHelp=true;	
						  GameCore.helpIndex=3;
						}
						else if(GameCore.stage==3&&GameCore.rewardCount==0){
						  GameCore.showHelp=false;									    
						}
				    break;
				    
				    
				default:
					break;
				}

				InputHandler.action = 0;
			}
			break;

			
			default:
				break;
			}

		}
			// Hand-off to play: the menu models are dropped and the help images are loaded once
			// into GameCore and kept. A failed load ends the loop and leaves the later entries
			// null. worldCleared is reset and screen 2 is shown, skipping the scrolling below.
			if(startPlay){
				
				releaseResources();
				
				if(GameCore.helpImages==null){
					
				GameCore.helpImages = new Image[6];

				try
				{
					for (int entry = 0; entry < GameCore.helpImages.length; entry++)
					{
						GameCore.helpImages[entry] = Image.createImage("/Help/" + entry + ".png");
					}
				}
				catch (Exception ex)
				{				
			    }
				}
				
								
				if(GameCore.worldCleared)
					GameCore.worldCleared=false;
				
				InputHandler.showScreen(2);
				
				return;
			}

			// Shifts the background crop one pixel right per update; with REPEAT mode the tiled
			// image scrolls sideways.
			GameCore.clearBackground.setCrop(scrollOffset,0,GameCore.displayWidth,GameCore.displayHeight);
			scrollOffset++;
			
			// The flanking balls turn 10 degrees about y each update.
			ballLeft.rotate(10, 0, 1, 0);
			ballRight.rotate(10, 0, 1, 0);
		
	}
					
	/**
	 * Drops the references to the balls, marker, hardBall, title and strip image; slots, enemy,
	 * crusher, orbit, softBall and the other images stay set.
	 */
	private void releaseResources(){
		
		this.ballRight=null;
		this.ballLeft=null;
		this.marker = null;
	 
		this.hardBall = null;

		this.title = null;
		this.menuStrip = null;									    	
		
	}
	
	/**
	 * Lays out the five main rows. Row index moves forward to z=-15.7 with the balls five units to
	 * either side at its height, and every other row goes to z=-17, each y reset to 3 - j*2.5. For
	 * example, index 2 puts slot 2 at y=-2 with the balls at x-5 and x+5. An index outside 0..4
	 * raises no row and leaves the balls where they are.
	 */
	private void layoutSlots(int index) {
		for (int j = 0; j < 5; j++) {
			if(j == index)
			{
				slots[j].setPosition(slots[j].getX(), 3.0F - j * 2.5F, -15.7F);
		    
				ballLeft.setPosition(
					slots[j].getX() - 5.0F ,
					slots[j].getY() ,
					-15.7F
				);
				ballRight.setPosition(
					slots[j].getX() + 5.0F ,
						slots[j].getY() ,
						-15.7F
				);
				
			}
			else {
				slots[j].setPosition(
					slots[j].getX(), 
					3.0F - j * 2.5F, 
					-17.0F
				);
			}
		}
	}

	/**
	 * Loads images 0..4 from the folder for GameCore.language onto the five slot nodes. A value
	 * outside 0..5 loads nothing, and a failure is printed and skips the remaining slots.
	 */
	private void loadLanguageImages() {
		
		try
		{		

    	    switch(GameCore.language){

			     case 0:
				{
					for (int i = 0; i < 5; i++)
					{
						ResourceLoader.loadTexture(
						   slots[i].node,
						   "/English/" + i + ".png");
					}
				}
				break;
	    	    case 1: 
			{
				for (int entry = 0; entry < 5; entry ++) {
				    ResourceLoader.loadTexture(
					slots[entry].node,
					"/Espanol/" + entry + ".png"
			            );
			        }
     
		            }
		            break;
		
		    case 2: 
				{
				for (int entry = 0; entry < 5; entry ++) {
				    ResourceLoader.loadTexture(
					slots[entry].node,
					"/Francias/" + entry + ".png"
			        );
				}
			    }
			    break;
			case 3:
			{
				for (int i = 0; i < 5; i++)
				{
					ResourceLoader.loadTexture(
					    slots[i].node,
					    "/Deutsch/" + i + ".png"
					);
				}
			}
			break;
			case 4:
			{
				for (int entry = 0; entry < 5; entry ++) {
				     ResourceLoader.loadTexture(
					 slots[entry].node,
					 "/Italiano/" + entry + ".png"
				     );
				}
			}
			break;
			 case 5:
				{
					for (int i = 0; i < 5; i++)
					{
						ResourceLoader.loadTexture(
						    slots[i].node,
						    "/Nederlands/" + i + ".png"
					  );
					}
				}
			
					  }
		  }
		  
		 catch(Exception error)
		 { System.out.println("Exception e" + error);
		 }
	}
	
	/**
	 * Scales by the aspect ratio relative to 3:4, so a 3:4 screen returns the value unchanged and
	 * a 240x400 screen returns value*0.8.
	 */
	private float scaleToScreen(float value)
	{
		return value * screenWidth / screenHeight / 0.75F;
	}

	
	
	/**
	 * Halves with integer division before scaling by width/height, so odd values lose a half: 25
	 * becomes 12, which is 9.0 on a 3:4 screen.
	 */
	private float intToScreenUnits(int value)
	{
		return (float)(value/2) * screenWidth / screenHeight;
	}
									
}
