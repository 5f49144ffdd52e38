/*
 * Runs a small bar-serving arcade game on a 176x208 full-screen canvas, along with its title menu,
 * help and about pages, score screens and an online ranking upload. Every frame is drawn into one
 * static off-screen image chosen by the static screen code, then copied to the display, and the
 * key handlers branch on the same code. Screen changes go through changeScreen, which shows a
 * loading or status code and passes the target to a ScreenChangeThread. loadScreen builds the
 * target's images, sprites and menus before it sets the new code. Game state lives in static
 * fields shared with the sprite classes, and run sends the HTTP login and score requests on a
 * worker thread that stops once worker no longer refers to it.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so that run can serve as the body of the network worker thread started for
 * screen 33.
 */
public final class BeerBarGame extends FullCanvas implements Runnable {
  public MainMidlet midlet;
  public static DeviceInfo scores;
  public Timer timer;
  public static SoundPlayer sound;
  private static SoundPlayer mediaSound;
  /**
   * menuIndex picks a row of the in-game panel. panelState is 0 while playing, 1 while the in-game
   * menu is open and 2 while paused after hideNotify. buttonIndex picks the title-menu entry, and
   * its wrap-around is done by explicit checks in keyPressed.
   */
  private byte menuIndex,panelState,buttonIndex;
  public static int frame,score,lastScore,bestScore;
  /**
   * Size of the black frame that opens and closes the in-game panel, moved 8 px per paint between
   * 0 and 88, half the screen width.
   */
  private static int slideOffset;
  /**
   * Same kind of frame for the day change; paint grows it to 88, then shrinks it back to 0 before
   * the next day starts.
   */
  public static int slideInOffset;
  /**
   * drawTransition sets this to 88 on every loading frame, and the game branch of paint then
   * shrinks it by 8 px per frame to uncover the board.
   */
  private static int wipeOffset;
  public static int scrollOffset,lives,day,lane;
  public static Graphics buffer;
  private Image lifeImage;
  private static Image bufferImage,gameBackground,menuBackground,logoImage,doorImage,footerLogo,loadingMug,loadingTop,loadingBeer,loadingBack,buttonImages[];
  public static boolean fired,roundOver;
  private static boolean newGame;
  public static boolean lostBonus,dayEnding;
  private static boolean dayFadeIn,firedPending,dayEndPending;
  public static boolean gameplayPaused,splashShown,doorVisible;
  private static boolean firstFrame=true;
  public static boolean canThrow;
  private static boolean wipeOut;
  public static boolean showMessage,bonusPending;
  public static CollisionList sprites;
  /**
   * helpLines holds the text drawHelp pages through. The three menu arrays hold labels, and their
   * sound entries are rewritten in place whenever sound is toggled.
   */
  private String helpLines[],newGameMenu[],continueMenu[],pauseMenu[];
  public String message;
  public boolean transitionActive;
  private boolean panelOpening;
  // 11 splash, 12 title, 20 exit, 30-33 loading and status, 41/60 help, 42 portal, 50 scores, 90 game, 101 hall of fame
  public static int screen;
  /**
   * Next mug slot to launch; handleGameKey resets it to 0 once it passes 3, so throws cycle
   * through slots 0 to 3.
   */
  public static int mugIndex=0;
  /**
   * Loading progress from 0 to 10. loadScreen advances it while building the game, and
   * drawTransition cycles it on screen 32 to animate the mug.
   */
  private static int loadStep;
  public static int messageTimer,dropTicks,poseTicks,doorTimer;
  public static PlayerSprite player;
  public static BossSprite barkeep;
  public static ConveyorSprite brat;
  public static BeerSprite beers[];
  public static BulletSprite mugs[];
  private int dataCode;
  private String userId,phone;
  public ScoreUploader net;
  public String rankings[][];
  public boolean hasError=false;
  public String errorText="";
  public static boolean connecting=true;
  /**
   * Which half of the ten rankings drawHallOfFame shows: 1 shows places 1 to 5, and 2 shows places
   * 6 to 10.
   */
  private int rankPage=1;
  private boolean loadFailed;
  /**
   * Current network thread. run compares itself with this field between steps and returns once
   * they differ, so setting it to null cancels a request in progress.
   */
  private Thread worker;
  private String statusHeader="",statusSubtitle="",statusDetail="";
  /**
   * Chooses the request run sends: 1 sends only the phone number, 2 sends phone, password and game
   * id, and 3 uploads the last score. The score screen sets 1 or 2, and run moves 2 on to 3 after
   * a good login.
   */
  public int requestMode=1;

  /**
   * Loads the loading-screen images and every sprite class's images. The static images are filled
   * only while null, so a later instance reuses them, and any load failure is swallowed so the
   * canvas is still built.
   */
  public BeerBarGame(MainMidlet midlet) {try{
    if(loadingMug==null)loadingMug=ResourceLoader.loadImage(44,51,256,ResourceLoader.readResource("/LoadingMug.d"),ResourceLoader.readResource("/Uni.p"),0,0,0,0);
    if(loadingTop==null)loadingTop=ResourceLoader.loadImage(29,13,64,ResourceLoader.readResource("/LoadingTop.d"),ResourceLoader.readResource("/LoadingTop.p"),0,0,0,0);
    if(loadingBeer==null)loadingBeer=ResourceLoader.loadImage(27,3,23,ResourceLoader.readResource("/LoadingBeer.d"),ResourceLoader.readResource("/LoadingBeer.p"),-1,0,0,0);
    if(loadingBack==null)loadingBack=ResourceLoader.loadImage(27,4,256,ResourceLoader.readResource("/LoadingBack.d"),ResourceLoader.readResource("/Uni.p"),0,0,0,0);
    BossSprite.loadImages();
    PlayerSprite.loadImages();
    ConveyorSprite.loadImages();
    BeerSprite.loadFrames();
    BulletSprite.loadImages();
    }catch(Exception e){}
    this.midlet=midlet;
    // The single static off-screen image all frames are composed in; it is created only once,
    // whatever number of instances exist.
    if(buffer==null)buffer=(bufferImage=Image.createImage(176,208)).getGraphics();
    if(timer==null){
      timer=new Timer();
      // Repeats a RepaintTask every 83 ms, about 12 ticks a second, starting at once; only a new
      // Timer is scheduled.
      timer.schedule(new RepaintTask(this),0,83);
    }
    net=new ScoreUploader(midlet);
  }

  /**
   * Composes the frame in buffer according to screen and copies it to g at the end. Besides
   * drawing, the game branch applies one-shot state changes (lost bonus, game over, day change)
   * when their flags are seen, so these take effect on the paint cycle.
   */
  public final void paint(Graphics g) {
    buffer.setClip(0,0,176,208);
    if(screen==90) {
      buffer.setClip(0,0,176,208);
      buffer.drawImage(gameBackground,0,0,20);
      TextRenderer.drawText("?",2,197,1,0);
      TextRenderer.drawText("score",88,4,1,1);
      TextRenderer.drawText(score+"",88,14,2,1);
      TextRenderer.drawText(day+"",25,16,2,1);
      // Shows lives+1 icons 9 px apart. Up to 5 fit in one row; 6 to 10 add a second row at y 14
      // holding the icons past the fifth; 11 to 30 show one icon and a count, e.g. lives 14 gives
      // "x15"; above 30 nothing is drawn.
      if(lives+1<=5) {
        for(int i=0;i<lives+1;i++)buffer.drawImage(lifeImage,131+i*9,1,20);
      }else if(lives+1<=10) {
        for(int i=0;i<lives+1;i++)buffer.drawImage(lifeImage,131+i*9,2,20);
        for(int i=0;i<(lives+1)-5;i++)buffer.drawImage(lifeImage,131+i*9,14,20);
      }else if(lives+1<=30) {
        buffer.drawImage(lifeImage,131,2,20);
        TextRenderer.drawText("x"+(lives+1),143,2,1,0);
      }
      sprites.draw(buffer);
      buffer.setClip(0,0,176,208);
      if(showMessage) {
        TextRenderer.drawText(message,93,104,2,1);
        if(messageTimer==0)showMessage=false;
      }
      // The lostBonus flag set elsewhere is handled once here. It pauses play, shows "Lost Bonus"
      // for 24 message ticks, opens the door for 100 ticks and resets the round flags, then clears
      // itself.
      if(lostBonus) {
        sound.play(6,255,1,1);
        bonusPending=true;
        doorVisible=true;
        doorTimer=100;
        lostBonus=false;
        gameplayPaused=true;
        barkeep.idle=false;
        slideInOffset=0;
        ConveyorSprite.snap=true;
        roundOver=false;
        ConveyorSprite.arriving=false;
        frame=0;
        message="Lost Bonus";
        messageTimer=24;
        showMessage=true;
        System.gc();
      }
      // Game over when lives drop below zero. firstFrame makes this run once per game (loadScreen
      // resets it). It stops the player and every beer, marks the round fired and sets
      // firedPending for the save just below.
      if(lives<0&&firstFrame) {
        gameplayPaused=true;
        fired=true;
        player.setVelocity(0,0);
        player.frameIndex=8;
        firedPending=true;
        ConveyorSprite.snap=true;
        barkeep.idle=false;
        barkeep.charging=false;
        barkeep.launched=false;
        barkeep.trigger=true;
        player.hitFlag=true;
        firstFrame=false;
        for(int i=0;i<10;i++){
          beers[i].setVelocity(0,0);
          beers[i].finished=true;
        }
        roundOver=false;
      }
      // Set when the day-change frame has closed and reopened. It advances day, repositions the
      // barkeep, saves progress so Continue resumes on the new day, and sends the player back to
      // lane 0.
      if(dayEndPending) {
        sound.play(7,255,1,1);
        gameplayPaused=false;
        barkeep.setPosition(15,208);
        barkeep.targetLane=2;
        player.jumpPressed=true;
        frame=0;
        day++;
        scores.save(score,bestScore,lastScore,lives,day,scores.ranked,scores.userId,scores.phone);
        // frame was just set to 0, and 0%48 is 0, so this loop sets idle on its first pass.
        while(!barkeep.idle)
          if(frame%48==0)
            barkeep.idle=true;
        lane=0;
        dayEndPending=false;
        System.gc();
      }
      // fired and firedPending are both set in the game-over block above, so this runs in the same
      // frame. It records the best score and saves day 1 with rank flag 0; loadScreen(12) then
      // treats day 1 as no game to continue.
      if(fired&&firedPending) {
        lastScore=score;
        if(score>bestScore)bestScore=score;
        scores.save(score,bestScore,lastScore,lives,1,0,scores.userId,scores.phone);
        firedPending=false;
      }
      if(fired) {
        showMessage=false;
        TextRenderer.drawText("You are",88,94,3,1);
        TextRenderer.drawText("fired!",88,114,3,1);
      }
      // Once other code sets splashShown, every game paint plays sound 3 and asks for the score
      // screen.
      if(splashShown){
        sound.play(3,255,1,1);
        changeScreen(50);
      }
      // The panel frame grows by 8 px to 88 while opening. While closing it shrinks by 8 and
      // clears transitionActive at 0, so the four bars disappear.
      if(transitionActive) {
        if(panelOpening&&slideOffset<88)slideOffset+=8;
        else if(!panelOpening&&slideOffset>0) {
          if((slideOffset-=8)<=0)transitionActive=false;
        }
        buffer.setColor(0,0,0);
        buffer.fillRoundRect(0,0,176,slideOffset,0,100);
        buffer.fillRoundRect(0,208-slideOffset,176,slideOffset,0,100);
        buffer.fillRoundRect(0,0,slideOffset,208,0,100);
        buffer.fillRoundRect(176-slideOffset,0,slideOffset,208,0,100);
      }
      // The door hides once doorTimer reaches 0. From 99 down to 88 only a thin slice from x 155
      // shows; below 88 the image moves to x 124 and is clipped from x 145, so a wider part
      // appears.
      if(doorVisible) {
        if(doorTimer==0)doorVisible=false;
        else if(doorTimer<88) {
          buffer.setClip(145,189,176,208);
          buffer.drawImage(doorImage,124,189,20);
          buffer.setClip(0,0,176,208);
        }else if(doorTimer<100) {
          buffer.setClip(155,189,176,208);
          buffer.drawImage(doorImage,155,189,20);
          buffer.setClip(0,0,176,208);
        }
      }
      // Draws bars in whatever colour is current, narrowing 8 px per frame until wipeOffset
      // reaches 0.
      if(wipeOut) {
        if(wipeOffset>0)wipeOffset-=8;
        buffer.fillRect(0,0,176,wipeOffset);
        buffer.fillRect(0,208-wipeOffset,176,wipeOffset);
        buffer.fillRect(0,0,wipeOffset,208);
        buffer.fillRect(176-wipeOffset,0,wipeOffset,208);
        if(wipeOffset<0)wipeOut=false;
      }
      // Day change, skipped after game over. The frame closes 8 px per paint to 88, then reopens
      // to 0, and at 0 dayEndPending hands over to the block above on the next paint.
      if(dayEnding&&!fired) {
        if(!dayFadeIn&&slideInOffset<88){
          if((slideInOffset+=8)>=88)dayFadeIn=true;
        }else if(dayFadeIn&&slideInOffset>0)
          if((slideInOffset-=8)<=0){dayFadeIn=false;dayEndPending=true;dayEnding=false;}
        buffer.setColor(0,0,0);
        buffer.fillRect(0,0,176,slideInOffset);
        buffer.fillRect(0,208-slideInOffset,176,slideInOffset);
        buffer.fillRect(0,0,slideInOffset,208);
        buffer.fillRect(176-slideInOffset,0,slideInOffset,208);
        showMessage=false;
        TextRenderer.drawText("DAY  "+(day+1),88,104,2,1);
      }
      // panelState 1 lists the four pause-menu rows with the selected one in the larger font;
      // panelState 2 only shows Pause and a resume label.
      if(panelState==1) {
        for(int i=0;i<4;i++) {
          TextRenderer.drawText(pauseMenu[i],88,70+i*20,menuIndex==i?3:2,1);
        }
        TextRenderer.drawText("Select",3,198,1,0);
        TextRenderer.drawText("Back",173,198,1,2);
      }else if(panelState==2) {
        TextRenderer.drawText("Pause",88,104,2,1);
        TextRenderer.drawText("Resume",3,198,1,0);
      }
    }else if(screen==12||screen==11) {
      buffer.drawImage(menuBackground,88,0,17);
      buffer.drawImage(logoImage,88,23,17);
      buffer.drawImage(footerLogo,88,196,17);
      if(screen==11) {
        if(frame%10<5)TextRenderer.drawText("Press Any Key",88,165,1,1);
      }else {
        if(newGame) {
          buffer.drawImage(buttonImages[1],frame%2==0?28:24,168,20);
          buffer.drawImage(buttonImages[0],frame%2==0?146:152,168,20);
          TextRenderer.drawText(newGameMenu[buttonIndex],91,165,2,1);
        }else {
          buffer.drawImage(buttonImages[1],frame%2==0?28:24,168,20);
          buffer.drawImage(buttonImages[0],frame%2==0?146:152,168,20);
          TextRenderer.drawText(continueMenu[buttonIndex],91,165,2,1);
        }
        if(frame%10<5) TextRenderer.drawText("(Press 5 to enter)",88,184,1,1);
      }
    }else if(screen==31||screen==32||screen==33) {
      drawTransition();
    }else if(screen==41||screen==60) {
      drawHelp();
    }else if(screen==50) {
      buffer.drawImage(menuBackground,88,0,17);
      TextRenderer.drawText("High Score",88,45,3,1);
      TextRenderer.drawText((scores.bestScore)+"",88,73,3,1);
      TextRenderer.drawText("Last Score",88,103,3,1);
      // A negative stored last score is shown as 0.
      TextRenderer.drawText((lastScore<0?0:lastScore)+"",88,127,3,1);
      TextRenderer.drawText("Update",3,197,1,0);
      TextRenderer.drawText("Back",173,197,1,2);
    }else if(screen==101) {
      drawHallOfFame();
    }else if(screen==20) {
      buffer.drawImage(menuBackground,88,0,17);
      sound.stop(0,0);
      sound.stop(1,0);
      TextRenderer.drawText("Thanks for",87,61,2,1);
      TextRenderer.drawText("playing",87,74,2,1);
      TextRenderer.drawText("Busy Bar",87,91,3,1);
      TextRenderer.drawText("Powered by",88,117,1,1);
      TextRenderer.drawText("Sample Studio",88,127,2,1);
      TextRenderer.drawText("www.studio.example",88,142,2,1);
    }

    // Resets the clip because the branches above narrow it, then draws a one-pixel black border
    // and copies the finished frame to the screen.
    buffer.setClip(0,0,176,208);
    buffer.setColor(0,0,0);
    buffer.drawRect(0,0,175,207);
    g.drawImage(bufferImage,0,0,0);
  }

  public final void showNotify() {
    repaint();
    serviceRepaints();
  }

  /**
   * When the canvas is hidden it jumps straight to a fully closed frame (slideOffset 88) with
   * panelState 2. handleGameKey then ignores game keys until -6 clears the pause.
   */
  public final void hideNotify() {
    transitionActive=panelOpening=true;
    panelState=2;
    slideOffset=88;
    repaint();
    serviceRepaints();
  }

  /**
   * Branches on screen. Key codes 50, 52, 53, 54 and 56 are keypad 2, 4, 5, 6 and 8; game actions
   * 1, 2, 5, 6 and 8 are UP, LEFT, RIGHT, DOWN and FIRE; -6 and -7 are the keys whose labels are
   * drawn at the lower left and lower right.
   */
  public final void keyPressed(int i) {
    if(screen==90) {
      handleGameKey(i);
    }else if(screen==11||screen==12) {
      int j=getGameAction(i);
      if(screen==11) {
        changeScreen(12);
        return;
      }else if(i==53||i==-6||j==8) {
        // Continue keeps newGame false, so loadScreen(90) restores lives, day and score from the
        // saved record instead of starting fresh.
        if(buttonIndex==0&&!newGame) {
          loadStep=0;
          changeScreen(90);
          buttonIndex=0;
          return;
        }else if((buttonIndex==0&&newGame)||(buttonIndex==1&&!newGame)) {
          loadStep=0;
          newGame=true;
          changeScreen(90);
          return;
        }else if((buttonIndex==1&&newGame)||(buttonIndex==2&&!newGame)) {
          changeScreen(50);
          return;
        }else if((buttonIndex==2&&newGame)||(buttonIndex==3&&!newGame)) {

          // The label shows the action the entry will perform, so while sound is on it reads
          // "Sound Off". All three menus are updated together so they stay in step.
          if(SoundPlayer.enabled) {
            if(mediaSound==null)sound.stop(0,0);
            else mediaSound.stop(0,0);
            SoundPlayer.enabled=false;
            newGameMenu[2]="Sound On";
            continueMenu[3]="Sound On";
            pauseMenu[2]="Sound On";
          }else {
            SoundPlayer.enabled=true;
            newGameMenu[2]="Sound Off";
            continueMenu[3]="Sound Off";
            pauseMenu[2]="Sound Off";
            sound.play(4,255,1,1);
          }
          return;
        }else if((buttonIndex==3&&newGame)||(buttonIndex==4&&!newGame)) {
          changeScreen(42);
          return;
        }else if(buttonIndex==4&&newGame||buttonIndex==5&&!newGame) {
          changeScreen(41);
          return;
        }else {
          changeScreen(20);
          return;
        }
      }else if(j==2||i==52||j==1||i==50) {
        // Up or left moves back and wraps to the last entry of whichever menu is showing; down or
        // right wraps past the end to 0.
        buttonIndex--;
        if(buttonIndex<0&&newGame) {
          buttonIndex=(byte)(newGameMenu.length-1);
        }else if(buttonIndex<0&&!newGame)buttonIndex=(byte)(continueMenu.length-1);
        repaint();
        return;
      }else if(j==5||i==54||j==6||i==56){
        buttonIndex++;
        if(buttonIndex>newGameMenu.length-1&&newGame){
          buttonIndex=0;
        }else if(buttonIndex>continueMenu.length-1&&!newGame) {
          buttonIndex=0;
        }
        repaint();
      }return;
    }
    if(screen==50) {
      if(i==-7) {
        changeScreen(12);
      }else if(i==-6&&scores.userId.length()==0){
        requestMode=scores.phone.length()==0?1:2;
        midlet.showLogin();
      }else if(i==-6){
        // With a user id it resets to the first ranking page, sets connecting so drawHallOfFame
        // shows a waiting message, and asks for screen 100.
        rankPage=1;
        connecting=true;
        changeScreen(100);
      }
    }else if(screen==42||screen==41||screen==60) {
      if(i==-7) {
        changeScreen(12);
        return;
      }else if(i==-6&&screen==60) {
        changeScreen(90);
        return;
      }
      int j=getGameAction(i);
      if(j==6||i==56) {
        // Pages move 150 px, ten 15 px lines. With 36 help lines, down is allowed at offsets 0,
        // -150 and -300, since 11, 21 and 31 are all below 36. At -450 the test is 41 < 36, which
        // fails, so scrolling stops there.
        if(11-scrollOffset/15<helpLines.length)
          scrollOffset-=150;
      }else if(j==1||i==50) {
        if(scrollOffset<0)
          scrollOffset+=150;
      }
      repaint();
      serviceRepaints();
      return;
    }else if(screen==33) {
      // Clearing worker makes the running request return at its next check, so leaving the status
      // screen cancels it.
      if(i==-7) {
        worker=null;
        changeScreen(50);
        return;
      }
    }else if(screen==32) {
      getGameAction(i);
      if(i==-7) {
        return;
      }
    }else if(screen==101) {
      int d=getGameAction(i);
      // Cancelling the ranking download detaches the uploader's thread and fills its result with a
      // failed entry and a cancel message before returning to the score screen.
      if(i==-7){
        ScoreUploader uploader=midlet.game.net;
        System.out.println("stop");
        uploader.currentThread=null;
        uploader.failed=true;
        uploader.busy=false;
        uploader.resultTable=new String[1][2];
        uploader.resultTable[0][0]="false";
        uploader.resultTable[0][1]="Connection Cancel...";
        System.out.println("stop!!!");
        changeScreen(50);
      }else{
        switch(d) {
          case Canvas.UP:
            rankPage=1;
            break;
          case Canvas.DOWN:
            rankPage=2;
            break;
        }
      }
      repaint();
      serviceRepaints();
    }
  }

  public final void keyRepeated(int i) {
    if(screen==90){
      handleGameKey(i);
      return;
    }
  }

  public final void keyReleased(int i) {
    if(screen==90) {
      getGameAction(i);
    }
  }

  /**
   * Shows a holding code at once: 31 (loading mug) for the game and splash, 32 (cycling mug) for
   * 100, otherwise 30, which paint does not draw. The real switch is then left to a
   * ScreenChangeThread given the target.
   */
  public final void changeScreen(int newScreen) {
    transitionActive=true;
    screen=30;
    transitionActive=false;
    if(newScreen==90||newScreen==11)screen=31;
    else if(newScreen==100)screen=32;
    new ScreenChangeThread(this,newScreen).start();
  }

  /**
   * Prepares the resources for a screen, then sets the static screen field and repaints. The
   * argument shadows the static field, so every test below checks the requested screen, not the
   * current one.
   */
  public final void loadScreen(int screen) {
    if(screen==90) {
      loadStep=0;
      panelState=0;
      try {
        // Each step sets loadStep and sleeps briefly so the loading animation painted meanwhile
        // shows visible progress; the whole game build takes at least about 2.7 s.
        if(gameBackground==null)gameBackground=ResourceLoader.loadImage(176,208,256,ResourceLoader.readResource("/Background.d"),ResourceLoader.readResource("/Background1.p"),-1,0,0,0);
        loadStep=1;
        try  {
              Thread.currentThread();
              Thread.sleep(100);
         } catch(Exception e) {}
        if(doorImage==null)doorImage=ResourceLoader.loadImage(42,19,256,ResourceLoader.readResource("/Door.d"),ResourceLoader.readResource("/Uni.p"),0,0,0,0);
        if(lifeImage==null)lifeImage=Image.createImage("/Life.i");
      }catch(Exception e){}
      loadStep=2;
       try  {
              Thread.currentThread();
              Thread.sleep(100);
         } catch(Exception e) {}

      // The list is rebuilt for every game in this order: player, barkeep, brat, ten beers, five
      // mugs. The beers start finished, so none is active until play sets them up.
      sprites=new CollisionList();
      sprites.add(player=new PlayerSprite(146,104,176,208,4));
      sprites.add(barkeep=new BossSprite(15,104,176,208,4));
      loadStep=3;
      try  {
              Thread.currentThread();
              Thread.sleep(100);
         } catch(Exception e) {}
      sprites.add(brat=new ConveyorSprite(176,208,176,5,0));
      loadStep=4;
        try  {
        Thread.currentThread();
        Thread.sleep(100);
      } catch(Exception e) {}
      beers=new BeerSprite[10];
      for(int i=0;i<10;i++) {
        beers[i]=new BeerSprite(0,0,176,208,0);
        beers[i].finished=true;
        sprites.add(beers[i]);
      }
      loadStep=5;
      try  {
              Thread.currentThread();
              Thread.sleep(100);
         } catch(Exception e) {}

      loadStep=7;
      try  {
              Thread.currentThread();
              Thread.sleep(100);
         } catch(Exception e) {}
      mugs=new BulletSprite[5];
      for(int i=0;i<5;i++) {
        sprites.add(mugs[i]=new BulletSprite(176,208,176,208,4));
      }
      loadStep=8;
       try  {
              Thread.currentThread();
              Thread.sleep(200);
         } catch(Exception e) {}

      // The player starts in lane 2. A new game gets 3 lives, day 1 and score 0; Continue copies
      // them from the stored record.
      lane=2;
      if(newGame) {
        lives=3;
        day=1;
        score=0;
      }else {
        lives=scores.lives;
        day=scores.day;
        score=scores.score;
      }
       loadStep=9;
       try  {
              Thread.currentThread();
              Thread.sleep(200);
         } catch(Exception e) {}

      sound.stop(1,0);
      splashShown=false;
      firstFrame=true;
      // Clears every round, pause and panel flag left by a previous game so the new one starts
      // running with the panel closed.
      roundOver=gameplayPaused=transitionActive=panelOpening=false;
      frame=0;
      fired=false;
      loadStep=10;
       try  {
              Thread.currentThread();
              Thread.sleep(1000);
         } catch(Exception e) {}

      // Starts the wipe that uncovers the board once screen becomes 90 below.
      wipeOut=true;
      System.gc();
    }else if(screen==11) {
      try {
        // If the media API class exists, a MidiPlayer is created reflectively as a SoundPlayer.
        // Without it the exception leaves mediaSound null, and the basic SoundPlayer plays music
        // instead.
        Class.forName("javax.microedition.media.Player");
        mediaSound=(SoundPlayer)Class.forName("MidiPlayer").newInstance();
      }catch(Exception e){}

      sound=new SoundPlayer();
      sound.loadSounds();
     try  {
      Thread.currentThread();
      Thread.sleep(30);
    } catch(Exception e) {}

    // The record is keyed by the gid and uid application properties. If reading them fails, it is
    // built with whatever gid was read and an empty uid.
    String gid="";
		try {
        gid = midlet.getAppProperty(("gid"));
		    String uid = midlet.getAppProperty(("uid"));
        scores=new DeviceInfo(gid,uid);
      }catch(Exception e) {
          scores=new DeviceInfo(gid,"");
      }
      try{
        userId = DeviceInfo.loadUserId();
        phone = DeviceInfo.loadPhone();
        DeviceInfo.load();

      }catch(Exception exc){
      }


     try  {
      Thread.currentThread();
      Thread.sleep(30);
    } catch(Exception e) {}

    try {
      if(menuBackground==null)menuBackground=ResourceLoader.loadImage(176,208,256,ResourceLoader.readResource("/Background.d"),ResourceLoader.readResource("/Background2.p"),-1,0,0,0);
      if(logoImage==null)logoImage=ResourceLoader.loadImage(129,131,128,ResourceLoader.readResource("/Logo.d"),ResourceLoader.readResource("/Logo.p"),0,0,0,0);
      if(footerLogo==null)footerLogo=ResourceLoader.loadImage(125,9,3,ResourceLoader.readResource("/Ozura.d"),ResourceLoader.readResource("/Ozura.p"),0,0,0,0);
    }catch(Exception e) {
	   System.out.println("Image not found\n"+e);
    }
      try  {
              Thread.currentThread();
              Thread.sleep(30);
         } catch(Exception e) {}

    if(mediaSound==null) {
      sound.play(0,255,1,1);
    }else{
      mediaSound.play(0,50,1,1);
    }
      // The title screen and Continue read these values, so they are copied from the stored record
      // here.
      bestScore=scores.bestScore;
      lastScore=scores.lastScore;
      day=scores.day;
      lives=scores.lives;
      frame=0;
      // The sound label is set to its proper wording when screen 12 loads, based on whether sound
      // is on.
      newGameMenu=new String[6];
      newGameMenu[0]="Start Game";
      newGameMenu[1]="High Score";
      newGameMenu[2]="Sound OFF";
      newGameMenu[3]="Mobile Space";
      newGameMenu[4]="Help";
      newGameMenu[5]="Exit";
      continueMenu=new String[7];
      continueMenu[0]="Continue";
      continueMenu[1]="Start Game";
      continueMenu[2]="High Score";
      continueMenu[3]="Sound OFF";
      continueMenu[4]="Mobile Space";
      continueMenu[5]="Help";
      continueMenu[6]="Exit";
      pauseMenu=new String[4];
      pauseMenu[0]="New Game";
      pauseMenu[1]="Main Menu";
      pauseMenu[2]="Sound Off";
      pauseMenu[3]="Exit";
      // Makes this canvas the current display.
      midlet.display.setCurrent(midlet.game);
    }else if(screen==12) {
      if(mediaSound==null) {
        sound.play(0,255,1,1);
      }else{
        mediaSound.play(0,50,1,1);
      }
      // A stored day of 1 means there is no game to continue, whether it was never played or ended
      // in game over, so the shorter menu without Continue is used.
      newGame=scores.day==1;
      if(SoundPlayer.enabled) {
        newGameMenu[2]="Sound Off";
        continueMenu[3]="Sound Off";
      }else {
        newGameMenu[2]="Sound On";
        continueMenu[3]="Sound On";
      }
      try {
        // The array is replaced each time, so the null checks always pass and all four arrow
        // images are reloaded.
        buttonImages=new Image[4];
        byte data[]=ResourceLoader.readResource("/Uni.p");
        byte ady[]=ResourceLoader.readResource("/LRUD.d");
        if(buttonImages[0]==null)buttonImages[0]=ResourceLoader.loadImage(7,7,256,ady,data,0,2,0,0);
        if(buttonImages[1]==null)buttonImages[1]=ResourceLoader.loadImage(7,7,256,ady,data,0,0,0,0);
        if(buttonImages[2]==null)buttonImages[2]=ResourceLoader.loadImage(7,7,256,ady,data,0,1,0,0);
        if(buttonImages[3]==null)buttonImages[3]=ResourceLoader.loadImage(7,7,256,ady,data,0,5,0,0);


        if(menuBackground==null)menuBackground=ResourceLoader.loadImage(176,208,256,ResourceLoader.readResource("/Background.d"),ResourceLoader.readResource("/Background2.p"),-1,0,0,0);
        if(logoImage==null)logoImage=ResourceLoader.loadImage(129,131,128,ResourceLoader.readResource("/Logo.d"),ResourceLoader.readResource("/Logo.p"),0,0,0,0);
        if(footerLogo==null)footerLogo=ResourceLoader.loadImage(125,9,3,ResourceLoader.readResource("/Ozura.d"),ResourceLoader.readResource("/Ozura.p"),0,0,0,0);
      }catch(Exception e) {
        System.out.println("Image not found\n"+e);
      }
      frame=0;
    }else if(screen==41||screen==60||screen==50||screen==101||screen==70) {
        // Only screen 41 gets new help text here. Screens 50, 70 and 101 just reset scrolling and
        // load the background, and only screens other than 50 reload the arrows.
        if(screen!=50&&screen!=70&&screen!=101) {
          if(screen==42){
            helpLines=new String[4];
            helpLines[0]="";
            helpLines[1]="Developed by:";
            helpLines[2]="Sample Studio";
            helpLines[3]="www.studio.example";
          }else if(screen==41) {
            helpLines=new String[36];
            helpLines[0]="";
            helpLines[1]="Story";
            helpLines[2]="Betty is  broke and she";
            helpLines[3]="needs money to pay her";
            helpLines[4]="rent. Lucky for her, the";
            helpLines[5]="bar near  her  house is";
            helpLines[6]="looking for a waitress";
            helpLines[7]="and hired  her.  On the";
            helpLines[8]="first  day,  Betty was";
            helpLines[9]="surprise  to  see  that";
            helpLines[10]="people  keep  coming in";
            helpLines[11]="and  out  of  the  bar";
            helpLines[12]="non-stop. She needs to";
            helpLines[13]="grab the  beer  thrown";
            helpLines[14]="by the  bartender  and";
            helpLines[15]="pass it to the customer";
            helpLines[16]="who  is  eager  to get";
            helpLines[17]="their hands  on  the ";
            helpLines[18]="Special Brew. Be quick,";
            helpLines[19]="be fast or  be  fired.";
            helpLines[20]="";
            helpLines[21]="Instructions";
            helpLines[22]="Try and catch all the";
            helpLines[23]="mugs  thrown  to  you.";
            helpLines[24]="Beware  of  the  small";
            helpLines[25]="brat who will come to";
            helpLines[26]="steal beer.  At  bonus";
            helpLines[27]="level  try  and  dodge";
            helpLines[28]="the empty mugs thrown";
            helpLines[29]="to you  by  the  small";
            helpLines[30]="brat.";
            helpLines[31]="";
            helpLines[32]="Key Config";
            helpLines[33]="Keypad 2 - Move Up";
            helpLines[34]="Keypad 8 - Move Down";
            helpLines[35]="Keypad 5 - Throw Mug";
          }
        }

          menuIndex=0;
          scrollOffset=0;
          try {
            if(menuBackground==null)menuBackground=ResourceLoader.loadImage(176,208,256,ResourceLoader.readResource("/Background.d"),ResourceLoader.readResource("/Background2.p"),-1,0,0,0);
            if(screen!=50){
              System.out.println("create lrud");
              buttonImages=new Image[4];

              byte hd[]=ResourceLoader.readResource("/Uni.p");
              byte ady[]=ResourceLoader.readResource("/LRUD.d");

              if(buttonImages[0]==null)buttonImages[0]=ResourceLoader.loadImage(7,7,256,ady,hd,0,2,0,0);
              if(buttonImages[1]==null)buttonImages[1]=ResourceLoader.loadImage(7,7,256,ady,hd,0,0,0,0);
              if(buttonImages[2]==null)buttonImages[2]=ResourceLoader.loadImage(7,7,256,ady,hd,0,1,0,0);
              if(buttonImages[3]==null)buttonImages[3]=ResourceLoader.loadImage(7,7,256,ady,hd,0,5,0,0);
            }
          }catch(Exception e){}

          frame=0;
    }else if(screen==42) {
      try {
        // Hands a portal address carrying the stored user id and phone to the platform, which may
        // open it outside the game.
        midlet.platformRequest("http://portal.example/Phone/index.asp?sub_id="+userId+"&hash="+phone);
      }catch(Exception e){}
    }else if(screen==33) {
      worker=null;
      // Starts run on a fresh thread and records it as the current worker, so older threads see
      // the mismatch and stop.
      worker=new Thread(this);
      worker.start();
    }else if(screen==20) {

      try {
        if(menuBackground==null)menuBackground=ResourceLoader.loadImage(176,208,256,ResourceLoader.readResource("/Background.d"),ResourceLoader.readResource("/Background2.p"),-1,0,0,0);
        if(logoImage==null)logoImage=ResourceLoader.loadImage(129,131,128,ResourceLoader.readResource("/Logo.d"),ResourceLoader.readResource("/Logo.p"),0,0,0,0);
      }catch(Exception e){}
    }
    BeerBarGame.screen=screen;
    repaint();
    serviceRepaints();
    System.gc();
  }

  /**
   * Shows, in order of priority, the error text, a waiting message while connecting, or one page
   * of five rankings.
   */
  private void drawHallOfFame() {
    buffer.drawImage(menuBackground,88,0,17);
    TextRenderer.drawText("Hall Of Fame",87,5,3,1);
    if(midlet.game.hasError){
      TextRenderer.drawText("Error Message",88,30,2,1);
      String s=midlet.game.errorText;
      int length=s.length();
      int counter=0,endPosition=-1;
      try{
      int strY_pos=94;
      // wrap the message at the last space within 24 characters
      while(counter<length){
        if((counter+24)<length){
          // Each line breaks at the last space within 24 characters of its start. For example,
          // with the first space before position 24 at index 20, the line is characters 0 to 19
          // and the next line starts at 21. Any exception, such as a long word with no space, ends
          // the drawing.
          endPosition=s.lastIndexOf(' ',counter+24);
          TextRenderer.drawText(s.substring(counter,endPosition),88,strY_pos,1,1);
          counter=endPosition+1;
        }else{
          TextRenderer.drawText(s.substring(counter),88,strY_pos,1,1);
          counter=length;
        }
        strY_pos+=15;
      }

      }catch(Exception e){
              return;
      }
      buffer.setClip(0,0,176,208);
      return;
    }else if(connecting){
        TextRenderer.drawText("Connecting...",88,99,2,1);
        return;
    }
    // Row 0 of rankings is skipped, so places 1 to 10 come from rows 1 to 10. A missing row only
    // throws inside its own try, and the other rows are still drawn.
    for(int i=0;i<10;i++) {
      try {
        if(i<5&&rankPage==1) {
        TextRenderer.drawText((i+1)+". "+midlet.game.rankings[i+1][0],15,40+i*30,1,0);
        TextRenderer.drawText(midlet.game.rankings[i+1][1],40,40+(i*30+15),1,0);
        }else if(i>=5&&i<10&&rankPage==2) {
          TextRenderer.drawText((i+1)+". "+midlet.game.rankings[i+1][0],15,40+(i-5)*30,1,0);
          TextRenderer.drawText(midlet.game.rankings[i+1][1],40,40+((i-5)*30+15),1,0);
        }
      }catch(Exception e) {
      }
    }
    // The up arrow appears on page 2 and the down arrow on page 1, showing which way the other
    // page lies.
    if(rankPage!=1)buffer.drawImage(buttonImages[2],84,190,20);
    if(rankPage==1)buffer.drawImage(buttonImages[3],84,198,20);
    TextRenderer.drawText("Back",173,197,1,2);
  }

 private void drawHelp() {
    buffer.drawImage(menuBackground,88,0,17);
    if(screen==42)TextRenderer.drawText("About",88,10,3,1);
    else TextRenderer.drawText("Help",88,10,3,1);
    int end=11+(-scrollOffset/15);
    if(end>helpLines.length)end=helpLines.length;
    for(int i=(-scrollOffset/15);i<end;i++) {
      // A line that follows an empty line is treated as a heading: it is drawn 1 px higher in the
      // other font size (the larger one on the help page).
      if(i==0||!helpLines[i-1].equals(""))TextRenderer.drawText(helpLines[i],22,30+i*15+scrollOffset,screen!=42?1:2,0);
      else TextRenderer.drawText(helpLines[i],22,30+i*15+scrollOffset-1,screen!=42?2:1,0);
    }
    if(scrollOffset<0)buffer.drawImage(buttonImages[2],84,190,20);
    // The down arrow shows while lines remain below the window. With 36 lines it shows at offset
    // -300 (30 < 35) but not at -450 (40 < 35 fails).
    if((10-(scrollOffset/15))<(helpLines.length-1))buffer.drawImage(buttonImages[3],84,198,20);
    if(screen==60)TextRenderer.drawText("Next",3,197,1,0);
    TextRenderer.drawText("Back",173,197,1,2);
  }

  /**
   * Draws the loading and status screens and resets the wipe so the next game starts fully
   * covered.
   */
  private void drawTransition() {
    wipeOffset=88;
    buffer.setClip(0,0,176,208);
    buffer.fillRect(0,0,176,208);
    if(screen==31||screen==32) {
      buffer.drawImage(loadingBack,88,77,3);
      // Beer strips are drawn in groups of four, 3 px apart, one group for each third of loadStep.
      // At loadStep 9 the groups at i 0, 3, 6 and 9 stack sixteen strips up to y 87, and the top
      // image moves up 3 px per step to y 90.
      for(int i=0;i<=loadStep;i+=3) {
        buffer.drawImage(loadingBeer,88,126-i*3-3,33);
        buffer.drawImage(loadingBeer,88,126-i*3-6,33);
        buffer.drawImage(loadingBeer,88,126-i*3-9,33);
        buffer.drawImage(loadingBeer,88,126-i*3-12,33);

      }


      buffer.drawImage(loadingTop,88,117-loadStep*3,33);
      buffer.drawImage(loadingMug,96,104,3);
      TextRenderer.drawText("Loading",88,148,2,1);
      buffer.setClip(0,0,176,208);
      // On screen 32 each paint advances loadStep and wraps it after 10, so the mug keeps filling
      // and emptying.
      if(screen==32&&++loadStep>10)loadStep=0;
    }
    if(screen==33) {
      // Inside this branch screen is always 33, so the header is drawn in the small font at y 74.
      TextRenderer.drawText(statusHeader,87,104-((screen==31)?0:30),(screen==31)?2:1,1);

      // The subtitle, such as a ranking or "Please wait...", is shown for every mode except the
      // phone-number request.
      if(requestMode!=1)TextRenderer.drawText(statusSubtitle,87,92,1,1);
      try {
        int spacing=TextRenderer.smallCharHeight+3;

          int length=statusDetail.length();
          int start=0,endPosition=-1;
          int characterYPosition=110-((requestMode==1)?12:0);

          // characters that fit on one line
          int view=((176)/(TextRenderer.smallCharWidth-2))-5;
          while(start<length){
            if((start+view)<length){
              endPosition=statusDetail.lastIndexOf(' ',start+view);

              TextRenderer.drawText(statusDetail.substring(start,endPosition),87,characterYPosition,1,1);
              start=endPosition+1;
            }else{
                TextRenderer.drawText(statusDetail.substring(start),87,characterYPosition,1,1);
                start=length;

            }
            characterYPosition+=spacing;
          }
        }catch(Exception e){

      }
      TextRenderer.drawText("Cancel",173,197,1,2);

    }
  }

  /**
   * Handles game keys according to panelState. 2 only waits for -6 to resume, 1 runs the four-row
   * pause menu, and 0 moves or throws, unless the player has been fired.
   */
  private void handleGameKey(int key) {
    if(panelState==2) {
      if(key==-6) {
        panelOpening=false;
        panelState=0;
        return;
      }
    }else if(panelState==1&&fired==false) {
      int i=getGameAction(key);
      if(i==1||key==50) {
        menuIndex--;
        if(menuIndex<0)menuIndex=3;
        repaint();
        serviceRepaints();
      }else if(i==6||key==56) {
        menuIndex++;
        if(menuIndex>3)menuIndex=0;
        repaint();
        serviceRepaints();
      }else if(i==8||key==53||key==-6) {
        if(menuIndex==0) {
          loadStep=0;
          newGame=true;
          changeScreen(90);
        }else if(menuIndex==1) {
          changeScreen(12);
        }else if(menuIndex==2) {
          try {
          if(SoundPlayer.enabled) {
            if(mediaSound==null)sound.stop(0,0);
            else mediaSound.stop(0,0);
		    SoundPlayer.enabled=false;
		    pauseMenu[2]="Sound On";
		    newGameMenu[2]="Sound On";
            continueMenu[3]="Sound On";
          }else {
            SoundPlayer.enabled=true;
            pauseMenu[2]="Sound Off";
            newGameMenu[2]="Sound Off";
            continueMenu[3]="Sound Off";
          }
          }catch(Exception e){}
        }else if(menuIndex==3) {
          changeScreen(20);
        }else {
          panelOpening=false;
          panelState=0;
        }
      }
      if(key==-7) {
        panelOpening=false;
        panelState=0;
        repaint();
        serviceRepaints();
        return;
      }
      // Left or right sets menuIndex to 1-menuIndex, which swaps rows 0 and 1.
      if(i==2||key==52||i==5||key==54) {
        menuIndex=(byte)(1-menuIndex);
        repaint();
        serviceRepaints();
      }
    }else if(fired==false&&panelState==0) {
      // Input is accepted only while play is not paused and the player is not landed. The -6 key
      // opens the pause panel with the frame growing from 0.
      if(!gameplayPaused&&!player.landed) {
        int j=getGameAction(key);
        if(key==-6) {
          slideOffset=0;
          panelOpening=true;
          menuIndex=0;
          panelState=1;
          transitionActive=true;
          repaint();
          serviceRepaints();
          return;
        }else if((j==1||key==50)&&frame>36) { // move up a lane
          // Lanes run from 0 to 3, and moves are ignored until frame passes 36. Up needs lane 1 to
          // 3 and down needs lane 0 to 2, so lane stays in range. The player gets a 5 px per tick
          // vertical speed toward the new lane.
          if(lane>0&&lane<4) {
            player.frameIndex=2;
            player.setVelocity(0,-5);
            lane--;
            player.jumping=true;
            return;
          }
        }else if((j==6||key==56)&&frame>36) { // move down a lane
          if(lane>=0&&lane<3) {
            player.frameIndex=0;
            player.setVelocity(0,5);
            lane++;
            player.jumping=true;
            return;
          }
        }else if((j==8||key==53)&&lane==brat.lane&&brat.x<176&&ConveyorSprite.serving&&canThrow) {  // throw a mug
          if(mugIndex>3)mugIndex=0;
          player.frameIndex=6;
          brat.setVelocity(-1,0);
          mugs[mugIndex].setPosition(player.x,player.y);
          BulletSprite.setLimitY(player.y+player.height);
          // The brat's speed is set to -1 first, so the horizontal speed is
          // (brat.x-4-player.x)/11. With the player at 146 and the brat at 50 that is -100/11,
          // truncated to -9; the vertical speed is -9.
          mugs[mugIndex].setVelocity((176-(brat.x+4*brat.velocityX)-(176-player.x))/-11,-9);
          mugIndex++;
          canThrow=false;
        }
      }
    }
  }

  /**
   * Runs one request chosen by requestMode, showing progress in the status fields that
   * drawTransition paints. It saves the outcome, waits so the result can be read, and then either
   * chains to the score upload or returns to the score screen.
   */
  public final void run() {
    statusHeader="Connecting...";
    statusSubtitle="";
    statusDetail="";
    repaint();

    loadFailed=false;
    int time=0;
    Thread thisWorker=Thread.currentThread();
    String url="";
		String data="";

    try{
      url=midlet.getAppProperty(("url"));
      // The form body depends on the mode: the phone alone, phone plus password and game id, or
      // the platform name, user id, game id, version code and last score.
      if(requestMode==1){
        data="pn="+scores.phone;
      }else if(requestMode==2){
        data="pn="+scores.phone+"&pw="+scores.password+"&gid="+(midlet.getAppProperty(("gid")));
      }else{
        // If the url property or a stored value cannot be read, the request is skipped and the
        // support address from the email property is shown.
        data="pm="+(System.getProperty("microedition.platform"))+"&uid="+scores.userId+"&gid="+(midlet.getAppProperty(("gid")))+"&vc="+scores.versionCode+"&sc="+scores.lastScore+"&f="+0;
      }
    }catch(Exception exc){
        statusHeader="Authentication Failed";
        try{
				  statusDetail=(midlet.getAppProperty(("email")));
        }catch(Exception exc2){}
        repaint();
        loadFailed=true;
      }

   if(!loadFailed){

    HttpConnection c=null;
		InputStream is=null;
		OutputStream os=null;

		try {
      c=(HttpConnection)Connector.open(url);
      c.setRequestMethod(HttpConnection.POST);
      c.setRequestProperty("IF-Modified-Since","20 Nov 2001 16:33:19 GMT");
      c.setRequestProperty("User-Agent","Profile/MIDP-1.0 Configuration/CLDC-1.0");
      c.setRequestProperty("Content-Language","en-US");
      c.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
      // Each check returns without further changes once this thread is no longer the current
      // worker, so a cancelled request leaves the screen alone.
      if (thisWorker!=worker) return;
      try {
         os=c.openOutputStream();
         if (thisWorker!=worker) return;
         if(data!=null) os.write(data.getBytes());
      } catch (IOException ioe) {
        // Any write failure becomes one generic IOException, which the outer catch turns into
        // "Connection error.".
        throw new IOException("Connection error.");
		} finally {
     	try {
        if (os != null)
		 		os.close();
       }catch (IOException ioe) {}
				os=null;
			}
      if (thisWorker!=worker) return;
			if (c.getResponseCode()==HttpConnection.HTTP_OK) {

        statusHeader="Retrieving data...";
        repaint();
        is=c.openInputStream();
        if (thisWorker!=worker) return;
        if (is!=null) {
          try {
            int ch;
            StringBuffer strBuf=new StringBuffer();
            while ((ch=is.read())!=-1) {
              strBuf.append((char)ch);
            }
            if(requestMode==3)dataCode=0;

            String tmpstr=strBuf.toString();

            // the reply is "code|detail"
            try{
              int table=0;
              // The reply is read as code|detail. For "12|Welcome" tmpstr becomes "12" and
              // statusDetail "Welcome". Without a bar, the whole reply is parsed as the code.
              if((table=tmpstr.indexOf('|'))!=-1){
                tmpstr=strBuf.toString();
                tmpstr=tmpstr.substring(0,table);
                statusDetail=strBuf.toString();
                statusDetail=statusDetail.substring(table+1);
              }
            }catch(Exception exc){
                System.out.println("Data passing error!!!");
            }
            // A code that is not a number throws here, and the catch below reports a retrieval
            // failure.
            int result=Integer.parseInt(tmpstr);
            // Code 0 rejects the request and erases the stored phone and password; the header
            // depends on whether a phone or a login was being checked.
            if(result==0) {
              scores.phone="";
              scores.password="";
              if(requestMode==1){
                statusHeader="Invalid phone number";
              }else{
                statusHeader="Authentication Failed";
              }
              try{
				        statusDetail=(midlet.getAppProperty(("email")));
              }catch(Exception exc2){}
              loadFailed=true;
            }else if(result>100){
              statusHeader="Your Ranking:";
              statusSubtitle="over 100";
            }else if(requestMode==1){
              statusHeader="Successfully send";
              statusDetail="You will receive a password via SMS shortly.  Once you  get your password, try uploading your score again.";
            }else if(requestMode==2){
              statusHeader="Successfully verified";
              statusSubtitle="Please wait...";
              // After a good login the detail part becomes the user id, which the chained score
              // upload then sends.
              scores.userId=statusDetail;
            }else if(requestMode==3){
              statusHeader="Your Ranking:";
              statusSubtitle=tmpstr.toString();
            }
            // Saves the current scores. The rank flag is 1 only after a score upload answered with
            // a non-zero code.
            scores.save(score,bestScore,lastScore,lives,day,(requestMode==3&&result!=0)?1:0,scores.userId,scores.phone);

          } catch(Exception e) {
            statusHeader="Failed to retrive data.";
            try {
              statusDetail=(midlet.getAppProperty(("email")));
            }catch(Exception exc){}
            loadFailed=true;
          }
          repaint();
        }else {
          statusHeader="Connection error.";
          try{
				    statusDetail=(midlet.getAppProperty(("email")));
          }catch(Exception exc2){}
          loadFailed=true;
        }
      }else {
        statusHeader="Connection error.";
        try{
				    statusDetail=(midlet.getAppProperty(("email")));
          }catch(Exception exc2){}
        loadFailed=true;
      }
          } catch(Exception e) {
            statusHeader="Connection error.";
            try{
				      statusDetail=(midlet.getAppProperty(("email")));
			     }catch(Exception exc){}
          loadFailed=true;
          } finally {
            try {
            if (c!=null) {
              c.close();
            }
            if (is!=null) {
              is.close();
            }
            if (os != null)
              os.close();
            }catch(Exception exc) {}
      	}
    repaint();
   }
    if (thisWorker!=worker) return;

    // A failed phone or login request also clears the stored credentials, so the next attempt
    // starts again at the phone step.
    if(loadFailed&&requestMode<3){
        scores.phone="";
        scores.password="";
        scores.save(score,bestScore,lastScore,lives,day,0,scores.userId,scores.phone);
    }
    // The result stays on screen 3 s by default, 10 s after a failed phone request and 5 s after a
    // failed login. A good login waits 0 ms and goes straight on.
    time=3000;
    if(requestMode==1&&loadFailed) time=10000;
    else if(requestMode==2){
      if(loadFailed){
        time=5000;
      }else{
        time=0;
      }
    }
    try  {
            Thread.currentThread();
            Thread.sleep(time);
        } catch(Exception e) {}
    if (thisWorker!=worker) return;
    // A good login switches to mode 3 and starts a new worker for the upload with a fresh
    // ScoreUploader; anything else returns to the score screen.
    if(requestMode==2&&!loadFailed){
      requestMode=3;
      net=new ScoreUploader(midlet);
      worker=null;
      worker=new Thread(this);
      worker.start();
    }else{
      changeScreen(50);
    }
    System.gc();
  }

}
