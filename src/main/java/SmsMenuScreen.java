import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Menu screen for paid items; sends the billing SMS.
 * 菜单界面类，主要是显示各种菜单以及计费短信发送
 */
public final class SmsMenuScreen implements Runnable {
	/**
	 * Menu text entries; indexed through levelTable.
	 */
	private static String[] texts = new String[] {
		"申请中", "请稍侯...", "龙虎榜",
		"参看一下龙虎榜#吧，看看有多少#人的成绩比您更#发烧，超赶前人^誓夺第一！玩家#龙虎榜2元！",
		"阵亡", "真可惜，角色不#幸阵亡，但没关#系，您可以选择#复活生命继续游^戏或发送您的成#绩，参加排名，#复活2元,上传#积分2元！",
		"更多关卡", "想要继续挑战吗？#后面的关卡更精彩#它将带给您无穷的#快乐，试试吧！^开启后5关2元！",
		"装备库", "医药箱~冲锋枪~来复枪~加龙炮~核能枪~时光机~无敌",
		"装备描述", "快速补充体力的#物品。一个医药#包可以让你快速#恢复大量生命。^装备一个医药箱#2元！", "快速发射的冲锋#枪。在大面积敌#人聚集的地方使#用会非常有效。^装备一支冲锋枪#2元！",
		"威力巨大的武器，#非常似乎近距离作#战，攻击力随距离#远近威力也不同。^装备一支来复枪#2元！", "数量最少，但也#是威力最大的武#器，对付普通的#机器人一枪足矣。^装备一支加龙炮#2元！", "恶梦般的武器，#装备了核能枪会#让你在游戏中所#向披靡，战无不胜。^装备一支核能枪#2元！",
		"时光电梯会开启#一座传送门，帮#你直接带到下一#关卡。开启时光^电梯#2元！", "购买无敌会让你#在一段时间里增#加移动速度并自#身处于无敌状态。^装备无敌#2元！" };
	/**
	 * Payment code SMS address
	 */
	private static String smsAddress = "00";
	/**
	 * Text of the billing SMS
	 */
	private static String smsText = "00";
	/**
	 * Menu state data; index pairs into texts for each state: [title, text].
	 */
	private static byte[] levelTable = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7,
			8, 9, 10, 11 };
	/**
	 * Total number of pages in the current item list.
	 */
	private static int pageCount;
	/**
	 * Index of the first item visible on the current page.
	 */
	private static int pageIndex;
	/**
	 * Total number of items in the current item list.
	 */
	private static int itemCount;
	/**
	 * Index of the currently selected item in the list.
	 */
	private static int selectedIndex;
	/**
	 * Current menu state index.
	 */
	private static int state;
	/**
	 * Result of the menu selection; -1 when the SMS could not be sent.
	 */
	public static int result = -1;
	/**
	 * Text for the current item list, split by "^", "~" or "#".
	 */
	private static String currentText;
	/**
	 * True if SMS message sent successfully
	 */
	private static boolean sendSucceeded;
	/**
	 * True when sending SMS message, or false when finished sending
	 */
	private static boolean sending;
	/**
	 * Index of the item chosen in the equipment list.
	 * 表示用户在装备库中选择的装备序号.
	 */
	private static int selectedLevel = 0;
	
	/**
	 * 构造方法，从MANIFEST.MF中读取短信计费的参数
	 */
	public SmsMenuScreen() {
		// read sms info from MANIFEST.MF
		try {
			// If the manifest resource is missing, the stream is null and the first read throws,
			// so smsAddress and smsText keep their "00" defaults.
			DataInputStream dis = new DataInputStream(this.getClass()
					.getResourceAsStream("/META-INF/MANIFEST.MF"));
			System.out.println("dis " + dis.available());

			String curr = null;
			// Parsing stops at the end of the stream, on a read error, or at the first blank line,
			// because readLine returns null for all three.
			while ((curr = readLine(dis)) != null) {
				System.out.println("curr " + curr);
				if (curr.startsWith("SMS-Port: ")) {
					curr.substring("SMS-Port: ".length());
				} else if (curr.startsWith("SMS-Address: ")) {
					// The value is everything after "SMS-Address: ", trailing spaces included;
					// manifest continuation lines are not joined.
					smsAddress = curr.substring("SMS-Address: ".length());
				} else if (curr.startsWith("SMS-Cont: ")) {
					smsText = curr.substring("SMS-Cont: ".length());
				}

			}

		} catch (Exception ex) {
			System.out.println("init sms property err " + ex);
		}
	}

	/**
	 * get the index of the item chosen in the equipment list
	 * 
	 * @return
	 */
	public static int getSelectedLevel() {
		return selectedLevel;
	}

	/**
	 * 设置状态机状态
	 * 
	 * @param sta
	 */
	public final void setState(final int sta) {

		state = sta;
		// currentText must be set before countPages, which reads it; in state 5 the text also
		// depends on selectedLevel, so that must be set before calling setState(5).
		currentText = getTitle();
		countPages();
		pageIndex = 0;
		selectedIndex = 0;
		int gkey;
		int rkey;
		// Valid states are 0 to 5, because levelTable holds six [title, text] pairs. A higher
		// state fails in getTitle before reaching this switch.
		switch (state) {
		// Every entry into state 0 starts a new sending thread. Soft keys are hidden while it
		// runs.
		case 0:
			GameScreen.setSoftKeys(-1, -1);
			new Thread(this).start();
			return;
		case 1:
			gkey = 5;
			rkey = 1;
			break;
		case 2:
			gkey = 6;
			rkey = 7;
			break;
		case 3:
			gkey = 0;
			rkey = 1;
			break;
		case 4:
			gkey = 0;
			rkey = 1;
			break;
		case 5:
			gkey = 0;
			rkey = 1;
			break;
		default:
			return;
		}
		GameScreen.setSoftKeys(gkey, rkey);
	}

	/**
	 * 发送短信线程类
	 */
	public final void run() {
		// send sms

		sendSucceeded = false;
		sending = true;
		MessageConnection mc = null;

		try {
			String sendNumAndPort = "sms://"
					+ smsAddress;
			mc = (MessageConnection) Connector.open(sendNumAndPort);
			TextMessage txt = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
			txt.setAddress(sendNumAndPort);
			txt.setPayloadText(smsText);
			mc.send(txt);

			// Reached only if open, newMessage and send all returned normally. Any Throwable, such
			// as a refused permission, leaves this false.
			sendSucceeded = true;

		} catch (Throwable ex) {
			System.out.println("send err "+ex);
		}
		// The connection is closed whether or not the send succeeded.
		if (mc != null) {
			try {
				mc.close();
			} catch (Exception ignored) {
			}

		}
		// Cleared last, so sendSucceeded already holds its final value when renderLoop sees
		// sending become false.
		sending = false;
	}

	// constants for UI rendering
	private static final int AX = 2;
	private static final int AW = 172;

	private static final int lineHeight = GameScreen.fontHeight + 2;
	private static final int NUM_SHOW_LINES = 3;
	/**
	 * Three content lines plus title and spare line, plus 8 px of padding. For example, a
	 * fontHeight of 12 gives lineHeight 14 and frameHeight 78.
	 */
	private static final int frameHeight = lineHeight * (NUM_SHOW_LINES + 2)
			+ 2 + 2 + 2 + 2;
	/**
	 * Centres the frame vertically in the usable area. With usableHeight 158 and frameHeight 78,
	 * frameY is 40.
	 */
	private static final int frameY = (GameScreen.usableHeight - frameHeight) >> 1;

	// title:
	private static final int titleY = frameY + 2;

	// content
	private static final int contentY = frameY + lineHeight + 4;
	/**
	 * Equals 4 * lineHeight + 4, which leaves room for NUM_SHOW_LINES lines plus a margin.
	 */
	private static final int contentHeight = frameHeight - lineHeight - 4;

	/**
	 * 显示方法
	 * 
	 * @param g
	 */
	private void drawPanel(final Graphics g) {

		// draw background
		g.setColor(0x000000);
		g.fillRect(AX, frameY, AW, frameHeight);
		g.setColor(0x777777);
		g.drawRect(AX, frameY, AW - 1, frameHeight - 1);
		g.drawLine(AX, titleY + GameScreen.fontHeight + 4, AX + AW - 1, titleY
				+ GameScreen.fontHeight + 4);

		// draw title
		g.setColor(0xFFFFFF);
		g.setFont(GameScreen.font);
		// The even entry of the state's pair in levelTable is the title.
		g.drawString(texts[levelTable[(state << 1)]], AX + 4, titleY,
				Graphics.TOP | Graphics.LEFT);

		// draw content
		int fontY = lineHeight;
		int contentFH = NUM_SHOW_LINES * fontY;
		int splitCount;
		// More than one "~" item means list mode, showing up to three items with a cursor.
		// Otherwise the text is paged by "^" and split into lines by "#".
		if (itemCount > 1) {
			splitCount = itemCount;
			// Centres the three-line block inside the content area.
			int ty = contentY + ((contentHeight - contentFH) >> 1);

			for (int i = 0, l = NUM_SHOW_LINES; i < l; i++) {
				int ci = pageIndex + i;

				if (ci >= splitCount) {
					break;
				}

				// 88 is the horizontal centre of the frame, which spans x from 2 to 173.
				g.drawString(getSegment(ci, "~", currentText), 88, ty,
						Graphics.TOP | Graphics.HCENTER);
				if (selectedIndex == ci) {
					g.drawRect(AX + 1, ty, AW - 3, fontY - 1);
				}
				ty += fontY;
			}
		} else {
			// Only the page at pageIndex is drawn, with its "#" lines centred vertically.
			String s = getSegment(pageIndex, "^", currentText);
			int lno = countSegments(s);
			int ty = contentY + ((contentHeight - lno * fontY) >> 1);
			for (int i = 0; i < lno; i++) {
				g.drawString(getSegment(i, "#", s), 88, ty, Graphics.TOP
						| Graphics.HCENTER);
				ty += fontY;
			}

		}

		g.setColor(0x777777);
		// Clears the 176-wide soft key bar below the usable area before the keys are redrawn.
		g.fillRect(0, GameScreen.usableHeight, 176, 50);
		GameScreen.drawSoftKeys(g);

		((GameCanvas) MetalCommando.canvas).flushGraphics();

	}

	/**
	 * get the number of lines in text separated by "#".
	 * 
	 * @param text
	 *            the text to count
	 * 
	 * @return The number of lines in <code>text</code>.
	 */
	private static int countSegments(final String text) {
		int count = 0;
		int past = 0;
		while (true) {
			// start looking from after the # character we found
			int a = text.indexOf("#", past);
			if (a < 0) {
				break;
			}
			count++;
			// start next search after the character we found here
			past = a + "#".length();
		}

		// The result is the number of separators plus one, so text without "#" counts as one line.
		// For example, "a#b#c" gives 3.
		return count + 1;
	}

	/**
	 * 菜单显示时.
	 * 
	 * @param g
	 *            画布对象
	 */
	public final void renderLoop(final Graphics g) {
		// Blocks the caller, redrawing and polling keys every 200 ms, until a state returns.
		for (;;) {
			switch (state) {
			case 0:
				if (sending) {
					// still sending
					drawPanel(g);
				} else {
					if (!sendSucceeded) {
						// On success, result keeps the code set by the state that started the
						// send. Back in states 1, 3, 4 and 5 returns without touching result.
						result = -1;
					}
					return;
				}
				break;

			case 1:
				drawPanel(g);
				moveCursor();
				if (GameScreen.selectPressed) {
					result = 0;
					// result is set before entering state 0 so that it survives a successful send.
					setState(0);
				} else if (GameScreen.backPressed) {
					return;
				}
				break;

			case 2:
				drawPanel(g);
				moveCursor();
				if (GameScreen.selectPressed) {
					result = 2;
					setState(0);
				} else if (GameScreen.backPressed) {
					// In state 2 both keys send the SMS; they differ only in the result code, 2 or
					// 1.
					result = 1;
					setState(0);
				}
				break;

			case 3:
				drawPanel(g);
				moveCursor();
				if (GameScreen.selectPressed) {
					result = 3;
					setState(0);
				} else if (GameScreen.backPressed) {
					return;
				}
				break;

			case 4:
				drawPanel(g);
				moveCursor();
				if (GameScreen.selectPressed) {
					// The cursor position in the equipment list picks which description state 5
					// shows.
					selectedLevel = selectedIndex;

					setState(5);
				} else if (GameScreen.backPressed) {
					return;
				}
				break;
			case 5:
				drawPanel(g);
				moveCursor();

				if (GameScreen.selectPressed) {
					result = 4;
					setState(0);
				} else if (GameScreen.backPressed) {

					return;
				}
				break;
			default:
			}
			try {
				Thread.sleep(200);
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * get the num(separate by the parameter given in) n string element from text
	 * @param n
	 *            the num order for the element to keep
	 * @param target
	 *            str is separated by this
	 * @param text
	 *            the text to split
	 * 
	 * @return return the nth element
	 */
	private static  String getSegment(int n, final String target, String text) {
		int past = 0;
		while (true) {
			// look for the next separator
			int a = text.indexOf(target, past);
			if (a < 0) {
				// Past the last separator the remainder is the final segment; an index beyond that
				// gives null. For example, n=1 on "a~b~c" gives "b", and n=3 gives null.
				return ((n == 0) ? text.substring(past) : null);
			}

			if ((n--) == 0) {
				return text.substring(past, a);
			}

			// start next search after the character we found here
			past = a + target.length();
		}
	}

	/**
	 * 根据按键移动光标或翻页
	 */
	private static void moveCursor() {
		GameScreen.updateKeys();
		// In list mode, key 1 moves the cursor up and scrolls the window so the cursor stays
		// visible. In page mode it goes to the previous page, stopping at 0.
		if (GameScreen.isKeyDown(1)) {
			if (itemCount > 1) {
				if (selectedIndex > 0) {
					selectedIndex--;
				}
				if (pageIndex <= selectedIndex) {
					return;
				}
				pageIndex = selectedIndex;
			} else if (pageCount > 1) {
				if (pageIndex > 0) {
					pageIndex--;
				} else {
					return;
				}
			}
		} else if (GameScreen.isKeyDown(2)) {
			if (itemCount > 1) {
				if (selectedIndex < itemCount - 1) {
					selectedIndex++;
				}
				// The window scrolls by one once the cursor passes its third line. For example,
				// with pageIndex 0 and the cursor moving to 3, pageIndex becomes 1.
				if (pageIndex + NUM_SHOW_LINES > selectedIndex) {
					return;
				}
				pageIndex = pageIndex + 1;
			} else if (pageCount > 1) {

				// Pages are kept within 0 to pageCount - 1.
				if (pageIndex < pageCount - 1) {
					pageIndex++;
				} else {
					return;
				}

			}

		}
	}

	/**
	 * 获得当前状态的菜单内容文字
	 * 
	 * @return
	 */
	private String getTitle() {
		System.out.println("sta " + state);
		switch (state) {
		case 5:
			// The seven "~" items of entry 9 map onto entries 11 to 17. levelTable[11] is 11, and
			// selectedLevel is 0 to 6.
			return texts[levelTable[(state << 1) + 1] + getSelectedLevel()];
		default:
			return texts[levelTable[(state << 1) + 1]];
		}
	}

	/**
	 * 取得菜单项数和页数
	 */
	private static void countPages() {
		// Gives the separator count plus one for "^" (pages) and "~" (items). For example, entry 3
		// has one "^" and gives 2 pages, and entry 9 has six "~" and gives 7 items. Each text in
		// the table uses only one of the two separators.
		pageCount = 1;
		itemCount = 1;
		int start1 = -1;
		int start2 = -1;
		for (;;) {
			// start looking from after the ^ character we found
			start1 = currentText.indexOf("^", start1 + "^".length());
			if (start1 >= 0) {
				pageCount++;
				continue;
			}
			// start looking from after the ~ character we found
			start2 = currentText.indexOf("~", start2 + "~".length());
			if (start2 < 0) {
				return;
			}
			itemCount++;
		}
	}

	/**
	 * Read a line from a DataInputStream ignoring the ending \r\n combo
	 * 
	 * @param dis
	 * @return String represent a line
	 */
	private static String readLine(DataInputStream dis) {
		try {
			StringBuffer sb = new StringBuffer();
			int c;
			// Only CR LF ends a line; a lone "\n" stays in the text. Each byte becomes one char,
			// so only ASCII comes through unchanged.
			while ((c = dis.read()) != -1) {
				if ((c == '\n') && sb.length() > 0
						&& sb.charAt(sb.length() - 1) == '\r') {
					// we know '\r' is at the end so delete it
					sb.deleteCharAt(sb.length() - 1);
					break;
				}
				sb.append((char) c);

			}
			if (sb.length() == 0) {
				return null;
			}
			return sb.toString();

		} catch (Exception ex) {
			return null;
		}

	}
}
