/*
 * Runs a FreeCell-style card game on a MIDP GameCanvas. Key presses become cursor moves, source
 * selection and card moves on a Game object, and the board is drawn into an off-screen image. That
 * image is shown as the bottom sprite of a LayerManager, under the cursor, selector and
 * flying-card sprites. The int field state picks the screen: 0 is play, 1 the menu, and the other
 * values are dialogs that setScreen builds and selectMenuItem answers. refresh steps the cursor
 * and card animations and schedules a RefreshTask on a Timer while either runs; after each card
 * move it tries Game.findHint for an automatic move. Record 1 of a record store holds the saved
 * game, read on first show and written on exit.
 */
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Implements CommandListener so the soft-key commands added on platforms other than Series 60 and
 * Sun reach commandAction; on those two platforms handleKey reads raw key codes instead.
 */
public final class FreeCellCanvas extends GameCanvas implements CommandListener {
	// MIDlet本体
	public static MIDlet midlet;
	
	// カーソル位置
	public int cursorX              = 0;
	/**
	 * Pixel position of the cursor sprite, always derived from cursorIndex through Layout; the
	 * prev values are the start point of the glide animation.
	 */
	public int cursorY              = 0;
	public int prevCursorX          = 0;
	public int prevCursorY          = 0;
	/**
	 * Pile index 0–15: 0–7 are the columns and 8–15 the cells above them, with 12–15 treated as
	 * the foundation range by startMoves and by drawBoard's empty-cell images.
	 */
	public int cursorIndex          = 0;
	/**
	 * Index of the chosen source pile, or -1 when nothing is selected; while it is 0 or more,
	 * drawBoard repaints only that pile.
	 */
	public int selectedIndex        = -1;
	
	// ゲーム状態
	public int state;
	/**
	 * Set while the cursor glide runs; commandAction ignores soft keys while this or cardsFlying
	 * is true.
	 */
	public boolean moveInProgress   = false;
	/**
	 * Set by startMoves and cleared by finishMoves; FIRE is ignored while it is true so no new
	 * move can start mid-flight.
	 */
	public boolean cardsFlying      = false;
	
	// ゲームロジックオブジェクト
	public Game game;
	
	// 画面描画オブジェクト
	public Graphics screenGraphics;
	public Graphics bufferGraphics;
	public Image bufferImage;
	public Image cardsImage;
	public Image cellImage;
	public Image cursorImage;
	public Image selectorImage;
	/**
	 * Source offsets into the card sheet, indexed by card number 0–51 or card+52 for the
	 * highlighted copy; filled in the constructor.
	 */
	public int[] cardXOffsets;
	public int[] cardYOffsets;
	public Layout layout;
	
	public CardSprite cursorSprite;
	/**
	 * One sprite per card of the current move, index 0 being the card popped first from the source
	 * top.
	 */
	public CardSlideSprite[] flyingCards;
	public Sprite bufferSprite;
	public Sprite selectorSprite;
	public LayerManager layers;
	/**
	 * Pile the flying sprites aim at; a destination in 12–15 is replaced by game.findFoundation.
	 */
	public int moveTarget               = 0;
	
	// フレームリフレッシュ関連
	public long frameStartTime;
	/**
	 * Milliseconds until the next RefreshTask, after subtracting the time the current frame took.
	 */
	public long frameDelay;
	public Timer frameTimer             = new Timer();
	public RefreshTask frameTask;
	
	// メニュー表示関連
	public String message;
	/**
	 * Labels of the current menu or dialog; optionIndex selects one and optionTop is the y of the
	 * first row, both set in setScreen and the draw methods.
	 */
	public String[] options;
	public int optionIndex;
	public int optionTop;
	public Font menuFont;
		
	// 起動状態
	public boolean firstShow = true;

	// プラットフォーム判定・フラグ
	public boolean isSeries60       = false;
	/**
	 * Set by detectPlatform; they choose soft-key handling, label drawing and how much room
	 * dialogs leave at the bottom.
	 */
	public boolean isSunPlatform    = false;
	public boolean fullScreen       = false;
	
	/***************************************
	* コンストラクタ。
	***************************************/
	public FreeCellCanvas(MIDlet midlet) {
		// GameCanvasコンストラクタ呼び出し
		super(false);
		
		// MIDlet本体指定
		this.midlet = midlet;
		
		// プラットフォーム判定・フラグ設定
		detectPlatform();
		
		// フルスクリーンモード設定
		if (fullScreen) {
			// Must run before getWidth and getHeight are used below, since full-screen mode
			// changes the canvas size that Layout and the buffer are built from.
			setFullScreenMode(true);
		}
		
		// ゲーム内グラフィック・初期設定
		screenGraphics = getGraphics();
		// Paints the background colour at once so the screen is not blank while images and the
		// game load.
		screenGraphics.setColor(0x7aa0e6);
		screenGraphics.fillRect(0, 0, getWidth(), getHeight());
		flushGraphics();
		
		// パネル・キー受付設定
		if (!isSeries60 && !isSunPlatform) {
			// パネルキーからのメニュー呼び出し設定
			addCommand(new Command("やめる", Command.EXIT, 0));
			// These commands exist only on platforms without raw soft-key handling; on Series 60
			// and Sun the same actions come from key codes in handleKey.
			addCommand(new Command("ﾒﾆｭｰ", Command.ITEM, 1));
			
			// パネル・キーイベントのCanvas処理設定
			setCommandListener(this);
		} else {
			// パネル・キーイベントのCanvas処理設定
			setCommandListener(this);
		}

		// ゲームロジック初期設定
		game = new Game();
		
		// 表示レイアウト初期設定
		// 画面サイズによるレイアウト自動設定
		this.layout = new Layout(getHeight());
		
		// メニュー・フォント設定
		// 画面幅に全角文字が15文字入らない場合は小フォント使用
		int fontSize = (getWidth() / (Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM)).stringWidth("あ") < 15) ? Font.SIZE_SMALL : Font.SIZE_MEDIUM;
		// Example: if the medium system font draws the character at 12 px and the screen is 176 px
		// wide, 176/12 = 14 is below 15, so the small size is used.
		this.menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSize);
		screenGraphics.setFont(this.menuFont);
		
		// イメージデータ設定
		try {
			// カードイメージを読み込み
			cardsImage = Image.createImage("/card.png");
			// カードセルイメージを読み込み
			cellImage = Image.createImage("/cell.png");
			// カーソルイメージを読み込み
			cursorImage = Image.createImage("/cursor.png");
			// 選択カーソルイメージを読み込み
			selectorImage = Image.createImage("/selector.png");
			// 盤面描画用バッファ
			bufferImage = Image.createImage(getWidth(), getHeight());
		} catch (Exception e) {
			// A missing image resource is only printed here; the sprites and buffer below are
			// still built from these fields.
			e.printStackTrace();
		}
		
		// カードイメージの座標計算
		this.cardXOffsets = new int[104];
		for (int i = 0; i < this.cardXOffsets.length; i++) {
			// The sheet is a grid of 27×37 cards, 13 per row. Card 14 maps to x = 1*27 = 27, y =
			// 1*37 = 37, and its highlighted copy 66 to y = 5*37 = 185 with the same x, because 52
			// is a multiple of 13.
			this.cardXOffsets[i] = (i % 13) * 27;
		}
		this.cardYOffsets = new int[104];
		for (int i = 0; i < this.cardYOffsets.length; i++) {
			this.cardYOffsets[i] = (i / 13) * 37;
		}
			
		// スプライト初期設定
		// カーソル用スプライト
		this.cursorSprite = new CardSprite(cursorImage, getWidth());
		// Kept hidden until showNotify has either restored or dealt a game.
		this.cursorSprite.setVisible(false);
		
		// 選択用カーソル
		this.selectorSprite = new Sprite(selectorImage);
		this.selectorSprite.setVisible(false);
		
		// 移動中フラグ初期化
		this.moveInProgress = false;
		
		// 盤面描画用グラフィックスのフォント設定
		this.bufferGraphics = this.bufferImage.getGraphics();
		// The buffer needs the menu font because drawBoard writes soft-key labels into it.
		this.bufferGraphics.setFont(this.menuFont);
		
		// 盤面描画用バッファのスプライト
		this.bufferSprite = new Sprite(this.bufferImage);
		
		// レイヤー管理設定
		layers = new LayerManager();
		// カーソルスプライトを設定(z-order:0)
		layers.append(this.cursorSprite);
		// 選択用カーソルスプライトを設定(z-order:1)
		layers.append(this.selectorSprite);
		// 盤面描画用バッファを設定(z-order:2)
		layers.append(this.bufferSprite);
	}
	
	/***************************************
	* プラットフォーム判別。
	***************************************/
	private void detectPlatform() {
		// Flags are reset and fullScreen set to true before any test, so an unmatched platform, or
		// a null property that throws at indexOf, ends with full-screen mode and neither flag set.
		try {
			String platform = System.getProperty("microedition.platform");
			isSeries60 = false;
			isSunPlatform = false;
			fullScreen = true;
			// S60 is tested before Nokia, so a platform string containing both gets the
			// non-full-screen Series 60 branch.
			if (platform.indexOf("S60") >= 0) {
				// Series60の場合
				isSeries60 = true;
				// S60はフルスクリーンモード無効
				fullScreen = false;
			} else if (platform.indexOf("Nokia") >= 0) {
				// 他Nokia機種の場合
				isSeries60 = true;
				fullScreen = true;
			} else if (platform.indexOf("SunMicrosystems") >= 0) {
				// SunMicrosystemsの場合
				isSunPlatform = true;
				fullScreen = true;
			}
		} catch (Exception e) {}
	}
	
	/***************************************
	* アプリケーション初回起動時の呼び出し。
	***************************************/
	public final void showNotify() {
		// 起動時のみ実行
		if (firstShow) {
			// 画面表示
			flushGraphics();
			
			// 初回起動済み設定
			this.firstShow = false;
			
			// 保存データ読み出し・チェック
			if (loadGame()) {
				// ゲーム途中からの復元確認
				setScreen(11);
				
				// カーソル表示
				this.cursorSprite.setVisible(true);
			} else {
				// カーソル表示
				this.cursorSprite.setVisible(true);
				
				// 新規ゲーム開始
				game.newGame();
				
				// 画面表示
				drawBoard();
				
				// 操作状態に変更
				setScreen(0);
			}
		}
	}
	
	/***************************************
	* ソフトキーで選択されたメニュー項目の処理。
	***************************************/
	public final void commandAction(Command c, Displayable d) {
		// Commands are ignored during any animation so exiting or opening the menu cannot run
		// between a card pop and its push.
		if (this.moveInProgress == false && this.cardsFlying == false) {
			if (c.getCommandType() == Command.EXIT) {
				// やめる: ゲーム終了
				this.exitGame();
			} else if (c.getCommandType() == Command.ITEM) {
				// メニュー: メニュー表示/非表示
				this.toggleMenu();
			}
		}
	}
	
	/***************************************
	* ゲーム終了時の処理。
	***************************************/
	private void exitGame() {
		// ゲーム途中セーブ
		saveGame();
		
		// MIDlet終了処理呼び出し
		midlet.notifyDestroyed();
	}
	
	/***************************************
	* メニューのON/OFF切り替え。
	***************************************/
	private void toggleMenu() {
		// Only play and the top menu toggle; in any dialog the menu command does nothing.
		if (this.state == 0) {
			// ゲーム中 → メニュー画面に設定
			this.setScreen(1);
		} else if (this.state == 1) {
			// メニュー → ゲーム画面に設定
			this.setScreen(0);
		}
	}
	
	/***************************************
	* キー押下時の処理。
	* Canvas#keyPressed。
	***************************************/
	public final void keyPressed(int keyCode) {
		// Every key in a non-play state goes to handleMenuKey, so dialogs and the menu share one
		// key handler.
		if (this.state == 0) {
			// ゲーム中キー処理
			this.handleKey(keyCode);
		} else {
			// メニュー画面中キー処理
			this.handleMenuKey(keyCode);
		}
	}
	
	/***************************************
	* キー長押し時の処理。
	* Canvas#keyRepeated。
	***************************************/
	public final void keyRepeated(int keyCode) {
		// キーコードを入力アクションに変換
		int actionCode = getGameAction(keyCode);
		
		// 有効なキーは上下左右キーのみ
		if (actionCode == UP || actionCode == DOWN || actionCode == LEFT || actionCode == RIGHT) {
			// Only direction keys repeat, so holding FIRE or other keys cannot trigger repeated
			// moves or dialogs.
			if (this.state == 0) {
				// ゲーム中キー処理
				this.handleKey(keyCode);
			} else {
				// メニュー画面中キー処理
				this.handleMenuKey(keyCode);
			}
		}
	}
	
	/***************************************
	* ゲーム中のキー処理。
	***************************************/
	private synchronized void handleKey(int keyCode) {
		// keyCode決め打ちの特殊処理
		if (this.isSunPlatform) {
			// Raw soft-key codes: on Sun the left key exits and the right opens the menu, while
			// Series 60 swaps them to match the labels drawn in drawBoard.
			if (keyCode == -6) {
				// 左ソフトキー
				this.exitGame();
				return;
			} else if (keyCode == -7) {
				// 右ソフトキー
				this.toggleMenu();
				return;
			} else if (keyCode == -50) {
				// 無視
				return;
			}
		} else if (this.isSeries60) {
			// S60対応
			if (keyCode == -6) {
				// 左ソフトキー
				this.toggleMenu();
				return;
			} else if (keyCode == -7) {
				// 右ソフトキー
				this.exitGame();
				return;
			} else if (keyCode == -50) {
				// 無視
				return;
			}
		}
		
		// キーコードを入力アクションに変換
		int actionCode = getGameAction(keyCode);
		
		// 入力アクション別処理
		switch (actionCode) {
		case UP:
		case DOWN:
		case LEFT:
		case RIGHT:
			// 上下左右キー: カーソル移動
			
			// 移動前のカーソル位置を保存
			this.prevCursorX   = this.cursorX;
			// Saved as the glide's start point before cursorIndex changes.
			this.prevCursorY   = this.cursorY;
			
			// カーソルイメージ移動
			this.cursorIndex = moveCursor(this.cursorIndex, actionCode);
			this.cursorX = Layout.cursorX(this.cursorIndex);
			// The y depends on the pile's card count, so the cursor sits on the last card of a
			// column rather than at a fixed row.
			this.cursorY = this.layout.cursorY(this.cursorIndex, game.cardCount(this.cursorIndex));
			
			// 画面描画しカーソルアニメーションを開始
			this.cursorSprite.startMove(this.prevCursorX, this.prevCursorY, this.cursorX, this.cursorY, 2);
			// refresh keeps rescheduling itself while this flag is set, stepping the cursor sprite
			// each frame.
			this.moveInProgress = true;
			refresh();
			break;
		case GameCanvas.FIRE:
			// FIREキー: カード選択 & 移動(カード移動中は無視)
			
			// カード移動中の場合は無視
			if (this.cardsFlying) {
				// カード移動中は選択操作は不可
				break;
			}
			
			// カード移動・選択処理
			if (this.selectedIndex < 0) {
				// 移動元が選択されていなければ, 有効な入力ならば選択してカーソル表示
				if (game.isValidSource(this.cursorIndex)) {
					// 移動元を選択
					this.selectedIndex = this.cursorIndex;
					
					// カーソルを表示
					this.selectorSprite.setVisible(true);
					// The selector image is drawn 5 px left of and 30 px above the cursor
					// position.
					this.selectorSprite.setPosition(this.cursorX - 5, this.cursorY - 30);
				}
			} else if (this.selectedIndex == this.cursorIndex) {
				// 移動元が選択されていて移動先が移動元と同一であれば選択キャンセル
				
				// カーソルを消す
				this.selectorSprite.setVisible(false);
				
				// 移動元選択解除
				this.selectedIndex = -1;
			} else {
				// 移動元が選択されていて移動先が移動元と異なっていれば, 移動可能枚数チェック
				int moveCount = game.movableCount(this.selectedIndex, this.cursorIndex);
				if (moveCount > 0) {
					// 移動可能なので移動開始
					startMoves(this.selectedIndex, this.cursorIndex, moveCount);
				} else {
					// 移動不能なのでなにもしない
				}
			}
			
			// リフレッシュ
			if (!this.cardsFlying) {
				// カード移動開始時以外は描画をリフレッシュ
				drawBoard();
			}
			refresh();
			break;
		default:
			// FIRE以外のキー: 移動キャンセルor一手戻す確認
			// カーソルを消す
			if (selectedIndex >= 0) {
				// 移動キャンセル
				selectorSprite.setVisible(false);
				selectedIndex = -1;
				// 画像更新
				drawBoard();
				// リフレッシュ
				refresh();
				
				return;
			}
			
			// 一手戻す操作が可能ならば, 確認をとる
			if (game.canUndo()) {
				// Without an undo step the key is silently ignored.
				setScreen(2);
			} else {
				// 戻す手はなし
			}
			break;
		}
	}

	/**
	 * Maps a pile index and direction to the next index. Right wraps 7 to 0 and sends 12–15 back
	 * to 8, left wraps 0 to 7, 8 to 15 and 12–15 to 11. Up and down move between a column and the
	 * cell 8 above it, e.g. up from 3 gives 11 and down from 11 gives 3. The result is clamped to
	 * 0–15.
	 */
	private static int moveCursor(int index, int direction) {
		int newIndex = index;
		// 上下左右キー: カーソル移動
		switch (direction) {
		case RIGHT:
			// 7列からは0列、12列以上からは8列に移動
			if (newIndex == 7) {
				newIndex = 0;
			} else if (newIndex >= 12) {
				newIndex = 8;
			} else {
				newIndex++;
			}
			break;
		case LEFT:
			// 0列からは7列、8列からは15列、12列以上からは11列に移動
			if (newIndex == 0) {
				newIndex = 7;
			} else if (newIndex == 8) {
				newIndex = 15;
			} else if (newIndex >= 12) {
				newIndex = 11;
			} else {
				newIndex--;
			}
			break;
		case UP:
			// 0～7列からは対応するセル(8～15)に移動
			if (newIndex < 8) {
				newIndex += 8;
			}
			break;
		case DOWN:
			// セル(8～15)からは対応する列(0～7)に移動
			if (newIndex >= 8) {
				newIndex -= 8;
			}
			break;
		default:
			break;
		}
		
		// 0未満は0に補正
		if (newIndex < 0) {
			newIndex = 0;
		}
		// 15超は15に補正
		if (newIndex > 15) {
			newIndex = 15;
		}
		
		return newIndex;
	}
	
	/***************************************
	* カーソル・カード移動アニメーションの描画要求。
	***************************************/
	public final synchronized void refresh() {
		// Stays 0 when neither animation runs, in which case no further frame is scheduled.
		long delay = 0;

		// フレーム開始時間
		this.frameStartTime = System.currentTimeMillis();
		
		// 移動中のカードアニメーション処理
		if (this.cardsFlying) {
			// 移動中のカードアニメーション表示
			this.cardsFlying = this.advanceFlyingCards();

			// When the last card lands, its pile counts are final, so the board is redrawn and the
			// next automatic move is sought.
			if (this.cardsFlying == false) {
				// カード移動終了
				this.finishMoves();
				// 次の自動移動を確認
				if (this.handleAutoMove()) {
					// 自動移動が終わったら状態を保存
					game.saveBackup();
				}
			}
			
			delay = 5;
		}
		
		// A running cursor glide overrides the 5 ms card frame with a 10 ms one.
		if (this.moveInProgress) {
			// カーソルアニメーション実行
			this.moveInProgress = this.advanceAnimation();

			delay = 10;
		}
		
		// States 7 and 12 are set from handleAutoMove inside this call; skipping the paint keeps
		// their freshly drawn dialog on screen.
		if (this.state == 7
		    || this.state == 12) {
			// 描画なし
		} else {
			// レイヤーを描画
			this.layers.paint(this.screenGraphics, 0, 0);
			flushGraphics();
			
			if (this.moveInProgress || this.cardsFlying) {
				// 次のタイマータスクを設定
				this.frameTask = new RefreshTask();
				
				// 処理時間を差し引いた待ち時間を計算
				this.frameDelay = delay - (System.currentTimeMillis() - this.frameStartTime);
				
				// 最低1msにする
				if (this.frameDelay <= 0) {
					this.frameDelay = 1;
				}
				
				// タイマー登録
				this.frameTimer.schedule(this.frameTask, this.frameDelay);
			}
		}
	}
	
	/***************************************
	* 盤面描画。
	***************************************/
	private void drawBoard() {
		int i;
		int c;
		int cards;
		int card;
		int count;
		
		// Background and soft-key labels are redrawn only with no selection; during a selection
		// the previous buffer contents stay and only the selected pile is painted over them.
		if (this.selectedIndex < 0) {
			// 背景クリア
			this.bufferGraphics.setColor(0x7aa0e6);
			this.bufferGraphics.fillRect(0, 0, getWidth(), getHeight());
			
			if (this.isSunPlatform) {
				// ソフトキーラベル表示
				// 背景色塗りつぶし
				this.bufferGraphics.setColor(0xa8bfee);
				this.bufferGraphics.fillRect(0, getHeight() - this.menuFont.getHeight() - 2, getWidth(), this.menuFont.getHeight() + 2);
				// ソフトキーラベル(左ソフトキー「やめる」)を出力
				this.bufferGraphics.setColor(0x303030);
				this.bufferGraphics.drawString("\u3084\u3081\u308b", 2, getHeight() - this.menuFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				// ソフトキーラベル(右ソフトキー「メニュー」)を出力
				this.bufferGraphics.drawString("\u30e1\u30cb\u30e5\u30fc", getWidth() - 2, getHeight() - this.menuFont.getHeight() - 1, Graphics.TOP | Graphics.RIGHT);
			} else if (this.isSeries60) {
				// ソフトキーラベル表示
				// 背景色塗りつぶし
				this.bufferGraphics.setColor(0xa8bfee);
				this.bufferGraphics.fillRect(0, getHeight() - this.menuFont.getHeight() - 2, getWidth(), this.menuFont.getHeight() + 2);
				// ソフトキーラベル出力(左ソフトキー「メニュー」)
				this.bufferGraphics.setColor(0x303030);
				this.bufferGraphics.drawString("\u30e1\u30cb\u30e5\u30fc", 2, getHeight() - this.menuFont.getHeight(), Graphics.TOP | Graphics.LEFT);
				// ソフトキーラベル出力(右ソフトキー「やめる」)
				this.bufferGraphics.drawString("\u3084\u3081\u308b", getWidth() - 2, getHeight() - this.menuFont.getHeight() - 1, Graphics.TOP | Graphics.RIGHT);
			}
		}
		
		// 移動予定カード枚数計算
		// 移動予定カードは別画像で描画
		int moveCount = 0;
		// Counts the cards that would move from the selection to the cursor pile, so they can be
		// shown highlighted before FIRE is pressed.
		if (this.selectedIndex >= 0 && this.selectedIndex != this.cursorIndex) {
			moveCount = game.movableCount(this.selectedIndex, this.cursorIndex);
		}
		
		// カラムの描画
		for (i = 0; i < 8; i++) {
			// 選択中は選択列以外をスキップ
			if (this.selectedIndex >= 0 && this.selectedIndex != i) {
				continue;
			}
			
			// カード枚数取得
			cards = game.cardCount(i);
			
			// カード描画
			for (c = 0; c < cards; c++) {
				// カード指定
				card = game.cardAt(i, c);
				
				// カード描画
				if (i == this.selectedIndex && moveCount > 0 && cards - moveCount <= c) {
					// 移動予定の場合は別画像で描画
					this.bufferGraphics.drawRegion(this.cardsImage, this.cardXOffsets[card], this.cardYOffsets[card + 52], 27, 37, 0, Layout.pileX(i), this.layout.cardY(i, c, cards), Graphics.TOP | Graphics.LEFT);
				} else {
					// カード描画
					this.bufferGraphics.drawRegion(this.cardsImage, this.cardXOffsets[card], this.cardYOffsets[card], 27, 37, 0, Layout.pileX(i), this.layout.cardY(i, c, cards), Graphics.TOP | Graphics.LEFT);
				}
			}
		}

		// セルの描画
		for (i = 8; i < 16; i++) {
			// 選択中は選択セル以外をスキップ
			if (this.selectedIndex >= 0 && this.selectedIndex != i) {
				continue;
			}
			
			// セルのトップカードを取得
			if ((card = game.topCard(i)) >= 0) {
				// 移動予定の場合は別画像で描画
				if (i == this.selectedIndex && moveCount > 0) {
					this.bufferGraphics.drawRegion(this.cardsImage, this.cardXOffsets[card], this.cardYOffsets[card + 52], 27, 37, 0, Layout.pileX(i), this.layout.cardY(i, 0, 1), Graphics.TOP | Graphics.LEFT);
				} else {
					// カード描画
					this.bufferGraphics.drawRegion(this.cardsImage, this.cardXOffsets[card], this.cardYOffsets[card], 27, 37, 0, Layout.pileX(i), this.layout.cardY(i, 0, 1), Graphics.TOP | Graphics.LEFT);
				}
			} else {
				// 空セル画像の番号(8～11は0、12～15は1～4)
				count = i < 12 ? 0 : i - 11;

				// 空セルを表示
				this.bufferGraphics.drawRegion(this.cellImage, this.cardXOffsets[count], 0, 27, 37, 0, Layout.pileX(i), this.layout.cardY(i, 0, 1), Graphics.TOP | Graphics.LEFT);
			}
		}
	}
	
	/***************************************
	* カーソルアニメーション実行。
	***************************************/
	private boolean advanceAnimation() {
		// カーソルがまだ移動中か
		boolean cont = this.cursorSprite.advance();
		
		// When the cursor stops during a selection, the board is redrawn so the highlighted count
		// matches the new target pile.
		if (cont == false) {
			// アニメーション完了時
			if (this.selectedIndex >= 0) {
				// 選択中の場合は盤面を再描画
				drawBoard();
			}
		}
		
		return cont;
	}
	
	/***************************************
	* カード移動アニメーション実行。
	***************************************/
	private boolean advanceFlyingCards() {
		boolean bRc = false;
		
		// 移動中の全カードのアニメーションを進める
		for (int i = 0; i < this.flyingCards.length; i++) {
			// Every sprite is advanced each frame even after one finishes; the result is true
			// while any is still moving, and false for an empty array.
			if (this.flyingCards[i].advance()) bRc = true;
		}
		
		return bRc;
	}
	
	/***************************************
	* 現在の状況を確認し次の自動移動を開始。
	***************************************/
	private boolean handleAutoMove() {
		boolean updated = true;
		
		// A value of 0 or more is the pile index whose card can go to a foundation automatically.
		int card = game.findHint();
		
		// 自動移動できる列を取得
		if (card >= 0) {
			// 自動移動できる場合
			// 次の移動を開始
			startMoves(card, 12, 1);
			// A new move means the position is not final yet, so refresh skips the backup.
			updated = false;
		} else if (game.isDeadlocked()) {
			// 行き詰まり メッセージ表示
			setScreen(12);
		} else if (game.isCleared()) {
			// 終了処理
			game.recordWin();
			// 画面再描画
			drawBoard();
			
			// ゲームクリア
			setScreen(7);
		}
		
		return updated;
	}
	
	/***************************************
	* カード移動アニメーションの開始。
	***************************************/
	private void startMoves(int src, int dst, int dropCount) {
		// 移動カードのSprite配列を確保
		this.flyingCards = new CardSlideSprite[dropCount];

		this.moveTarget = dst;
		if (this.moveTarget >= 12 && this.moveTarget <= 15) {
			this.moveTarget = game.findFoundation(src);
		}
		
		int i;
		for (i = 0; i < dropCount; i++) {
			// 開始座標を計算
			int startX = Layout.pileX(src);
			// Taken before popCard, so each loop pass starts its sprite at the current top card of
			// the source.
			int startY = this.layout.cardY(src, game.cardCount(src) - 1, game.cardCount(src));
			
			// 終了座標を計算
			int endX = Layout.pileX(this.moveTarget);
			// Each later card aims one slot further down the target pile, so a two-card move lands
			// at the positions of count and count+1.
			int endY = this.layout.cardY(this.moveTarget, game.cardCount(this.moveTarget) + i, game.cardCount(this.moveTarget));

			// 移動カードを取得
			int card = game.popCard(src);
			
			// カード移動Spriteを取得し設定
			this.flyingCards[i] = new CardSlideSprite(card, Image.createImage(this.cardsImage, this.cardXOffsets[card], this.cardYOffsets[card + 52], 27, 37, 0));
			this.flyingCards[i].startMove(startX, startY, endX, endY);
			
			// カード移動SpriteをLayerManagerの最前面に挿入
			this.layers.insert(this.flyingCards[i], 0);
			
			// 選択解除
			this.selectedIndex = -1;
			this.selectorSprite.setVisible(false);
		}

		// 画面再描画(カードは抜いたのでカード枚数を合わせる)
		drawBoard();
		
		// 取得した移動カードを移動先に設定
		// 画面再描画の後に行う
		for (i = this.flyingCards.length - 1; i >= 0; i--) {
			// Pushes onto dst as passed in, while the sprites aim at moveTarget.
			game.pushCard(dst, this.flyingCards[i].card);
		}
		
		// カード移動中フラグ設定
		this.cardsFlying = true;
	}
	
	/***************************************
	* カード移動完了時の処理。
	***************************************/
	private void finishMoves() {
		// カード用移動Spriteを取り除き
		for (int i = this.flyingCards.length - 1; i >= 0; i--) {
			// Removing the sprites before drawBoard lets the board, now holding the pushed cards,
			// show through at their landing spots.
			layers.remove(this.flyingCards[i]);
		}
		
		// 移動中フラグと選択を解除
		this.cardsFlying = false;
		this.selectedIndex = -1;
		
		// 盤面再描画
		drawBoard();
		
		// カーソル位置を再設定
		this.cursorX = Layout.cursorX(this.cursorIndex);
		// Pile heights changed, so the cursor y under the current index is recomputed.
		this.cursorY = this.layout.cursorY(this.cursorIndex, game.cardCount(this.cursorIndex));
		this.cursorSprite.setPosition(this.cursorX, this.cursorY);
	}
	
	/***************************************
	* メニュー画面のキー処理。
	***************************************/
	private void handleMenuKey(int keyCode) {
		// キーコードをアクションコードに変換
		int actionCode = getGameAction(keyCode);
		
		// 入力アクション別処理
		switch (actionCode) {
		case UP:
		case GameCanvas.GAME_A:
			// 上キー: カーソル移動
			
			// オプションを移動
			optionIndex--;
			// Options wrap around: with 6 menu items, up from index 0 goes to 5.
			if (optionIndex < 0) {
				optionIndex = options.length - 1;
			}
			
			// 画面描画
			if (this.state == 1) {
				// Only the option rows are redrawn, since the false argument skips the frame and
				// message text.
				this.drawMenu(false);
			} else {
				this.drawMessage(false);
			}
			break;
		case LEFT:
		case RIGHT:
			// 左右キー: 無効
			break;
		case DOWN:
		case GameCanvas.GAME_B:
			// 下キー: カーソル移動
			
			// オプションを移動
			optionIndex++;
			if (optionIndex >= options.length) {
				optionIndex = 0;
			}
			
			// 画面描画
			if (this.state == 1) {
				this.drawMenu(false);
			} else {
				this.drawMessage(false);
			}
			break;
		case GameCanvas.FIRE:
			// FIRE: メニュー項目選択
			this.selectMenuItem();
			break;
		case GameCanvas.GAME_D:
			// メモリ・プラットフォーム情報表示
			this.setScreen(13);
			break;
		default:
			// 上記以外: ゲーム画面に戻る(メニューキャンセル)
			this.setScreen(0);
			break;
		}
	}
	
	/***************************************
	* 画面の切り替え。
	***************************************/
	private void setScreen(int state) {
		// ゲーム状態初期化
		this.state = state;
		
		// ゲーム状態別の初期化
		switch (this.state) {
		case 0:
			// ゲーム画面カーソル位置を設定
			this.cursorX = Layout.cursorX(this.cursorIndex);
			// Recomputed because the pile under the cursor may have changed while a dialog was
			// open.
			this.cursorY = this.layout.cursorY(this.cursorIndex, game.cardCount(this.cursorIndex));
			this.cursorSprite.setPosition(this.cursorX, this.cursorY);
			
			// リフレッシュ
			refresh();
			break;
		case 1:
			// メッセージを解除
			this.message = null;
			
			// オプション設定
			this.options = new String[6];
			this.options[0] = "一手戻す";
			this.options[1] = "初めからやり直す";
			this.options[2] = "新規ゲーム";
			this.options[3] = "成績を見る";
			this.options[4] = "成績を消す";
			this.options[5] = "バージョン";
			this.optionIndex = 0;
			
			// メニューを描画
			this.drawMenu(true);
			break;
		case 2:
			// メッセージ設定
			this.message = "一手戻します。\nよろしいですか？";
			
			// オプション設定
			this.options = new String[2];
			this.options[0] = "はい";
			this.options[1] = "いいえ";
			// Confirmations that discard progress start on the "no" option at index 1.
			this.optionIndex = 1;
			
			// メッセージを描画
			this.drawMessage(true);
			break;
		case 4:
			// メッセージ設定
			this.message = "戻せません。";

			// オプション設定
			this.options = new String[1];
			this.options[0] = "確認";
			this.optionIndex = 0;
			
			// メッセージを描画
			this.drawMessage(true);
			break;
		case 5:
			// メッセージ設定
			this.message = midlet.getAppProperty("MIDlet-Name") + "\nVer " + midlet.getAppProperty("MIDlet-Version") + "\n(c) 2005-2008 Example Games";

			// オプション設定
			this.options = new String[1];
			this.options[0] = "戻る";
			this.optionIndex = 0;
			
			// メッセージを描画
			this.drawMessage(true);
			break;
		case 6:
			// メッセージ設定
			this.message = "現在のゲームを破棄して新しいゲームを始めます。\nよろしいですか？";

			// オプション設定
			this.options = new String[2];
			this.options[0] = "はい";
			this.options[1] = "いいえ";
			this.optionIndex = 1;
			
			// メッセージを描画
			this.drawMessage(true);
			break;
		case 7:
			// メッセージ設定
			this.message = "クリアしました。\n新しいゲームを始めますか？";

			// オプション設定
			this.options = new String[2];
			this.options[0] = "はい";
			this.options[1] = "いいえ";
			// After a clear, the "yes" option at index 0 is preselected for a quick new game.
			this.optionIndex = 0;
			
			// メッセージを描画
			this.drawMessage(true);
			break;
		case 8:
			// メッセージ設定
			this.message = "現在のゲームをやり直します。\nよろしいですか？";

			// オプション設定
			this.options = new String[2];
			this.options[0] = "はい";
			this.options[1] = "いいえ";
			this.optionIndex = 1;
			
			// メッセージを描画
			this.drawMessage(true);
			break;
		case 9:
			// メッセージ設定
			if (game.getWins() + game.getRestarts() > 0) {
				this.message = "　ゲーム回数 ： "
					+ (game.getWins() + game.getRestarts()) + " 回\n"
					+ "　　勝利回数 ： " + game.getWins() + " 回\n"
					+ "　　　　勝率 ： " + ((game.getWins() * 100) / (game.getWins() + game.getRestarts())) + " %";
			} else {
				this.message = "　ゲーム回数 ： 0 回\n"
						+ "　　勝利回数 ： 0 回\n"
						+ "　　　　勝率 ： -- %";
			}
			// オプション設定
			this.options = new String[1];
			this.options[0] = "確認";
			this.optionIndex = 0;
			
			// メッセージを描画
			this.drawMessage(true);
			break;
		case 10:
			// メッセージ設定
			this.message = "成績情報を消去します。\nよろしいですか？";

			// オプション設定
			this.options = new String[2];
			this.options[0] = "はい";
			this.options[1] = "いいえ";
			this.optionIndex = 1;
			
			// メッセージを描画
			this.drawMessage(true);
			break;
		case 11:
			// メッセージ設定
			this.message = "前回の続きから始めますか？";

			// オプション設定
			this.options = new String[2];
			this.options[0] = "はい";
			this.options[1] = "いいえ";
			// Resuming the saved game is the preselected answer.
			this.optionIndex = 0;
			
			// メッセージを描画
			this.drawMessage(true);
			break;
		case 12:
			// メッセージ設定
			this.message = "手詰まりです。";

			// オプション設定
			this.options = new String[1];
			this.options[0] = "確認";
			this.optionIndex = 0;
			
			// メッセージを描画
			this.drawMessage(true);
			break;
		case 13:
			// オプション設定
			this.options = new String[1];
			this.options[0] = "確認";
			this.optionIndex = 0;
			
			// メモリ使用状況とプラットフォームを表示
			System.gc();
			Runtime rt = Runtime.getRuntime();
			String platform;
			
			try {
				platform = System.getProperty("microedition.platform");
			}
			catch (Exception e) {
				platform = "null";
			}
			// Used memory and total heap are shown in kilobytes after a garbage collection, e.g.
			// 150000 bytes of 300000 shows 146/292.
			this.message = "memory\n"
				+ ((rt.totalMemory() - rt.freeMemory()) / 1024) + "/"
				+ (rt.totalMemory() / 1024) + "kByte\n"
					+ "platform\n" + platform + "\n";
			
			// メッセージを描画
			this.drawMessage(true);
			break;
		default:
			break;
		}
	}
	
	/***************************************
	* 選択中のメニューオプションに応じた処理を行う。
	***************************************/
	private void selectMenuItem() {
		// The option index chosen in the current state decides the action; each branch ends by
		// calling setScreen.
		switch (this.state) {
		case 1:
			// メニュー画面の処理
			if (this.optionIndex == 0) {
				// 一手戻す 操作確認へ移る
				if (game.canUndo()) {
					// 確認画面設定
					setScreen(2);
				} else {
					// 警告メッセージ出力
					setScreen(4);
				}

				return;
			} else if (optionIndex == 1) {
				// 初めからやり直す 操作確認へ移る
				setScreen(8);
				return;
			} else if (optionIndex == 2) {
				// 新規ゲーム 操作確認へ移る
				setScreen(6);
				return;
			} else if (optionIndex == 3) {
				// 成績を見る
				setScreen(9);
				return;
			} else if (optionIndex == 4) {
				// 成績を消す 操作確認へ移る
				setScreen(10);
				return;
			} else if (optionIndex == 5) {
				// バージョンを見る メッセージ表示へ移る
				setScreen(5);
				return;
			}
			break;
		// States with only an acknowledgement button (4, 5, 9, 12, 13) reach here and simply
		// resume play.
		default:
			// ゲーム画面再開
			setScreen(0);
			return;
		case 2:
			// Undo確認画面の処理
			if (this.optionIndex == 0) {
				// Undo選択
				game.undo();
				// 選択解除
				this.selectedIndex = -1;
				// 新しいゲーム画面を描画
				drawBoard();
				// The selection is cleared and the cursor re-placed after undo, because the
				// selected pile and the pile heights may have changed.
				this.selectorSprite.setVisible(false);
				this.cursorX = Layout.cursorX(this.cursorIndex);
				this.cursorY = this.layout.cursorY(this.cursorIndex, game.cardCount(this.cursorIndex));
				this.cursorSprite.setPosition(this.cursorX, this.cursorY);
			}
			
			// ゲーム画面再開
			setScreen(0);
			return;
		case 8:
			// やり直し確認画面の処理
			if (optionIndex == 0) {
				// やり直し選択
				game.restartGame();
				// 選択解除
				this.selectedIndex = -1;
				// 新しいゲーム画面を描画
				drawBoard();
				this.selectorSprite.setVisible(false);
				this.cursorX = Layout.cursorX(this.cursorIndex);
				this.cursorY = this.layout.cursorY(this.cursorIndex, game.cardCount(this.cursorIndex));
				this.cursorSprite.setPosition(this.cursorX, this.cursorY);
			}
			
			// ゲーム画面再開
			setScreen(0);
			return;
		case 6:
		case 7:
			// 新規ゲーム確認画面の処理
			if (optionIndex == 0) {
				// 新規ゲーム開始選択
				game.newGame();
				// 選択解除
				this.selectedIndex = -1;
				// 新しいゲーム画面を描画
				drawBoard();
				this.selectorSprite.setVisible(false);
				this.cursorX = Layout.cursorX(this.cursorIndex);
				this.cursorY = this.layout.cursorY(this.cursorIndex, game.cardCount(this.cursorIndex));
				this.cursorSprite.setPosition(this.cursorX, this.cursorY);
			}
			
			// ゲーム画面再開
			setScreen(0);
			return;
		case 11:
			// ゲーム復元画面の処理
			if (optionIndex == 1) {
				// 新規ゲーム開始選択
				game.newGame();
			} else {
				// ゲーム復元なので新たな開始処理はなし
			}
			
			// 新しいゲーム画面を描画
			drawBoard();
			// 選択解除
			this.selectedIndex = -1;
			this.selectorSprite.setVisible(false);
			this.cursorX = Layout.cursorX(this.cursorIndex);
			this.cursorY = this.layout.cursorY(this.cursorIndex, game.cardCount(this.cursorIndex));
			this.cursorSprite.setPosition(this.cursorX, this.cursorY);
			
			// ゲーム画面再開
			setScreen(0);
			return;
		case 10:
			// 勝敗結果消去
			if (optionIndex == 0) {
				// Statistics are cleared only on "yes"; either answer returns to play.
				game.resetStats();
			}
			
			// ゲーム画面再開
			setScreen(0);
			return;
		}
	}
	
	/***************************************
	* 画面にメニューを描画する
	***************************************/
	private void drawMenu(boolean init) {
		// 初回のみ背景と枠を描画
		if (init) {
			// 画面リセット
			this.layers.paint(this.screenGraphics, 0, 0);
			// 表示位置を計算
			this.optionTop = getHeight() - this.options.length * (this.menuFont.getHeight() + 6) - 10;

			if (this.isSeries60 || this.isSunPlatform) {
				// ソフトキーラベル分を空ける
				this.optionTop -= this.menuFont.getHeight() + 2;
			}

			if (!this.isSeries60 && !this.isSunPlatform) {
				//枠
				this.screenGraphics.setColor(0xa8bfee);
				this.screenGraphics.fillRoundRect(3, this.optionTop - 5, getWidth() - 6, getHeight() - this.optionTop, 10, 10);
			} else {
				//枠
				this.screenGraphics.setColor(0xa8bfee);
				// The frame stops above the soft-key strip instead of running to the screen
				// bottom.
				this.screenGraphics.fillRoundRect(3, this.optionTop - 5, getWidth() - 6, getHeight() - (this.menuFont.getHeight() + 2) - this.optionTop, 10, 10);
			}

			System.gc();
		}
	
		// 選択肢を描画
		{
			this.screenGraphics.setColor(0x303030);
			int size = this.menuFont.getHeight() + 6;
			
			for (int i = 0; i < this.options.length; i++) {
				if (this.optionIndex == i) {
					// 選択中項目
					this.screenGraphics.setColor(0xd6dff7);
				} else {
					// 非選択項目
					this.screenGraphics.setColor(0xa8bfee);
				}
				
				// Each row is a full-width bar whose colour marks the selected item, with the text
				// inset 15 px.
				this.screenGraphics.fillRect(10, this.optionTop + i * size, getWidth() - 20, size);
				this.screenGraphics.setColor(0x303030);
				this.screenGraphics.drawString(this.options[i], 15, this.optionTop + i * size + 3, Graphics.LEFT | Graphics.TOP);
			}
		}

		// 描画完了通知
		flushGraphics();
	}
	
	/***************************************
	* 画面にメッセージを描画する。
	***************************************/
	private void drawMessage(boolean init) {
		// 初回のみ背景・枠・メッセージを描画
		if (init) {
			// 画面リセット
			if (this.state == 11) {
				// 背景色で塗りつぶし
				this.screenGraphics.setColor(0x7aa0e6);
				this.screenGraphics.fillRect(0, 0, getWidth(), getHeight());
			} else {
				// レイヤーを描画
				this.layers.paint(this.screenGraphics, 0, 0);
			}
			
			// メッセージの行数を計算
			int start = 0;
			int lines = 0;
			int i;
			for (i = 0; i < this.message.length(); i++) {
				// 改行処理
				if (this.message.charAt(i) == '\n') {
					// Each newline-separated segment counts as width / (screen width - 20) + 1
					// lines; on a 176 px screen a 200 px segment gives 200/156 + 1 = 2.
					lines += this.menuFont.substringWidth(this.message, start, i - start) / (getWidth() - 20) + 1;
					start = i + 1;
				} else if (i == this.message.length() - 1) {
					// The final segment, which has no trailing newline, is counted when the last
					// character is reached.
					lines += this.menuFont.substringWidth(this.message, start, i - start + 1) / (getWidth() - 20) + 1;
					start = i + 1;
				}
			}
			
			// 選択肢の表示位置を計算
			this.optionTop = getHeight() - 10 - this.menuFont.getHeight() * this.options.length - this.options.length * 6;
			if (this.isSeries60 || this.isSunPlatform) {
			// ソフトキーラベル分を空ける
				this.optionTop -= this.menuFont.getHeight() + 2;
			}

			// The message block is placed above the option rows, one font height plus 2 px per
			// counted line, with a 10 px gap.
			int menuTop = this.optionTop - lines * (this.menuFont.getHeight() + 2) - 10;
			if (!this.isSeries60 && !this.isSunPlatform) {
				//枠を描画
				this.screenGraphics.setColor(0xa8bfee);
				this.screenGraphics.fillRoundRect(3, menuTop - 5, getWidth() - 6, getHeight() - menuTop, 10, 10);
			} else {
				//枠を描画
				this.screenGraphics.setColor(0xa8bfee);
				this.screenGraphics.fillRoundRect(3, menuTop - 5, getWidth() - 6, getHeight() - (this.menuFont.getHeight() + 2) - menuTop, 10, 10);
			}

			// メッセージを描画
			this.screenGraphics.setColor(0x303030);
			start = 0;
			int line = 0;
			for (i = 0; i < this.message.length(); i++) {
				if (this.message.charAt(i) == '\n') {
					// 改行の場合
					this.screenGraphics.drawSubstring(this.message, start, i - start, 10, menuTop + line * (this.menuFont.getHeight() + 2), Graphics.LEFT | Graphics.TOP);
					start = i + 1;
					line++;
				} else if (this.menuFont.substringWidth(this.message, start, i - start) > getWidth() - 25) {
					// 行幅を超えた場合
					this.screenGraphics.drawSubstring(this.message, start, i - start, 10, menuTop + line * (this.menuFont.getHeight() + 2), Graphics.LEFT | Graphics.TOP);
					start = i;
					line++;
				} else if (i == this.message.length() - 1) {
					// 最後の文字
					this.screenGraphics.drawSubstring(this.message, start, i - start + 1, 10, menuTop + line * (this.menuFont.getHeight() + 2), Graphics.LEFT | Graphics.TOP);
					start = i + 1;
					line++;
				}
			}
		}
		
		// 選択肢を描画
		{
			int size = this.menuFont.getHeight() + 6;
			
			for (int i = 0; i < this.options.length; i++) {
				if (this.optionIndex == i) {
					// 選択中項目
					this.screenGraphics.setColor(0xd6dff7);
				} else {
					// 非選択項目
					this.screenGraphics.setColor(0xa8bfee);
				}
				
				// Dialog options are drawn as buttons in the middle third of the screen with
				// centred labels.
				this.screenGraphics.fillRect(getWidth() / 3, this.optionTop + i * size, getWidth() / 3, size);
				this.screenGraphics.setColor(0x303030);
				this.screenGraphics.drawString(this.options[i], getWidth() / 2, this.optionTop + i * size + 3, Graphics.HCENTER | Graphics.TOP);
			}
		}

		// 描画完了通知
		flushGraphics();
	}
	
	/***************************************
	* 保存ゲームをチェック。
	* 続きのゲームがある場合trueを返す。
	***************************************/
	private boolean loadGame() {
		boolean loaded = false;
		
		byte[] data = null;
		RecordStore rs = null;
		try {
			// レコードストアを開く
			rs = RecordStore.openRecordStore("HzFreeCell.db", true, 0, false);
			
			// 保存データ読み込み
			data = rs.getRecord(1);
			
			// Closed before game.load, so the catch below closes it again only if an exception
			// happened earlier.
			rs.closeRecordStore();
			
			// ゲームデータ復元
			game.load(data);

			// Only a saved game in Game state 3 counts as resumable; any other restored state
			// leads showNotify to deal a new game.
			if (game.getState() == 3) {
				loaded = true;
			}
		} catch (Exception e) {
			e.printStackTrace();

			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception z) {
			}
		}
		
		return loaded;
	}
	
	/***************************************
	* ゲームを保存。
	***************************************/
	public final void saveGame() {
		// 保存データ
		byte[] data = game.serialize();
		RecordStore rs = null;
		try {
			// レコードストアを開く
			rs = RecordStore.openRecordStore("HzFreeCell.db", true, 0, false);
			
			int numRecords = rs.getNumRecords();
			// レコードがなければ追加、あれば上書き
			if (numRecords == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
			rs.closeRecordStore();

			return;
		} catch (Exception e) {
			// A failed save is only printed; exitGame still goes on to notifyDestroyed.
			e.printStackTrace();
			// 開いていれば閉じる
			try {
				if (rs != null) {
					rs.closeRecordStore();
				}
			} catch (Exception z) {
			}
		}
	}
}
