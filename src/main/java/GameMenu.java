/*
 * Shows a modal payment prompt: each state draws a titled panel holding either paged text or a
 * selectable list, and confirming moves to state 0, which sends a text message on a background
 * thread. The message address and body come from manifest lines read in the constructor.
 * changeState loads the state's text, counts its pages or items and resets the cursor. paint then
 * loops on its own until the player backs out or the send in state 0 ends. All dialog state is
 * static, and the send thread and paint share sending, sendSucceeded and sendStartTime, with
 * pendingAction left holding the result for the caller.
 */
import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameMenu implements Runnable
{
    /**
     * Two entries per state: entry 2*state is the message index of the panel title and entry
     * 2*state+1 that of the body. State 6, for example, reads entries 12 and 13, so its title and
     * body are messages 18 and 19.
     */
    private static byte[] stateTextMap = new byte[]
    {
            0,
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10,
            11,
            18,
            19
    };

    // 文本格式：'#' 换行，'^' 分页，'~' 分隔选项
    private static String[] messages;

    static
    {
        // Indices 11 to 17 hold one description for each entry of the '~' list at index 9, in the
        // same order, so getStateText reaches a description by adding the chosen list index to 11.
        GameMenu.messages = new String[]
        {
                "申请中",
                "请稍侯...",
                "龙虎榜",
                "参看一下龙虎榜#吧，看看有多少#人的成绩比您更#发烧，超赶前人^誓夺第一！玩家#龙虎榜2元！",
                "阵亡",
                "真可惜，角色不#幸阵亡，但没关#系，您可以选择#复活生命继续游^戏或发送您的成#绩，参加排名，#复活2元,上传#积分2元！",
                "更多关卡",
                "想要继续挑战吗？#后面的关卡更精彩#它将带给您无穷的#快乐，试试吧！^开启后5关2元！",
                "装备库",
                "医药箱~冲锋枪~来复枪~加龙炮~核能枪~时光机~无敌",
                "装备描述",
                "快速补充体力的#物品。一个医药#包可以让你快速#恢复大量生命。^装备一个医药箱#2元！",
                "快速发射的冲锋#枪。在大面积敌#人聚集的地方使#用会非常有效。^装备一支冲锋枪#2元！",
                "威力巨大的武器，#非常似乎近距离作#战，攻击力随距离#远近威力也不同。^装备一支来复枪#2元！",
                "数量最少，但也#是威力最大的武#器，对付普通的#机器人一枪足矣。^装备一支加龙炮#2元！",
                "恶梦般的武器，#装备了核能枪会#让你在游戏中所#向披靡，战无不胜。^装备一支核能枪#2元！",
                "时光电梯会开启#一座传送门，帮#你直接带到下一#关卡。开启时光^电梯#2元！",
                "购买无敌会让你#在一段时间里增#加移动速度并自#身处于无敌状态。^装备无敌#2元！",
                "购买正版",
                "是否支持购买正版#游戏？客服电话#01000000000"
        };
        // Defaults kept when the manifest has no SMS-Address or SMS-Cont line, or cannot be read.
        GameMenu.smsAddress = "00";
        GameMenu.smsContent = "00";
        GameMenu.extraOffset = 0;
        // Panel layout is a title line plus a body area a little over four lines tall, with the
        // whole panel centred in the usable height. Subtraction binds tighter than the shift, so
        // panelTop is (usableHeight - panelHeight) / 2. With a 12-pixel font and a usable height
        // of 160, lineHeight is 14, panelHeight 78, panelTop 41, listTop 59 and listHeight 60.
        lineHeight = GameScreen.fontHeight + 2;
        panelHeight = GameMenu.lineHeight * 5 + 8;
        panelTop = GameScreen.usableHeight - GameMenu.panelHeight >> 1;
        textTop = GameMenu.panelTop + 2;
        listTop = GameMenu.panelTop + GameMenu.lineHeight + 4;
        listHeight = GameMenu.panelHeight - GameMenu.lineHeight - 4;
    }

    /**
     * In list mode, the index of the first of the three visible rows; in text mode, the index of
     * the page being shown.
     */
    private static int scrollOffset;
    private static int pageCount;
    /**
     * Set by countPages from currentText; an itemCount above 1 switches both drawing and key
     * handling to list mode.
     */
    private static int itemCount;
    private static int selectedIndex;
    /**
     * Current dialog state, 0 to 6; it indexes stateTextMap in pairs and selects the branch in
     * changeState, paint and getStateText.
     */
    private static int state;
    private static String smsAddress;
    private static String smsContent;
    /**
     * Read by the caller after paint returns: a prompt that leads to a send stores a code from 0
     * to 5 here, and state 0 resets it to -1 when the send fails or times out.
     */
    static int pendingAction;
    private static String currentText;
    /**
     * Written by the send thread and polled by paint: sending is true while run is working, and
     * sendSucceeded becomes true only after conn.send returns.
     */
    private static boolean sending;
    private static boolean sendSucceeded;
    /**
     * Index picked in the state 4 list; getStateText adds it to the body index when showing state
     * 5.
     */
    private static int extraOffset;
    /**
     * Millisecond time at which the send thread started, used by paint for its 10-second limit; -1
     * until the first send.
     */
    long sendStartTime;
    private static final int lineHeight;
    private static final int panelHeight;
    private static final int panelTop;
    private static final int textTop;
    private static final int listTop;
    private static final int listHeight;

    GameMenu()
    {
        this.sendStartTime = -1L;
        try
        {
            // Any exception, including a missing manifest, is caught below and leaves the default
            // address and body in place.
            final DataInputStream dis = new DataInputStream(this.getClass().getResourceAsStream("/META-INF/MANIFEST.MF"));
            System.out.println(new StringBuffer().append("dis ").append(dis.available()).toString());
            String curr;
            // readLine returns null at the end of the stream and also on an empty line, so the
            // scan stops at whichever comes first.
            while ((curr = readLine(dis)) != null)
            {
                System.out.println(new StringBuffer().append("curr ").append(curr).toString());
                if (curr.startsWith("SMS-Port: "))
                {
                    curr.substring("SMS-Port: ".length());
                }
                else if (curr.startsWith("SMS-Address: "))
                {
                    GameMenu.smsAddress = curr.substring("SMS-Address: ".length());
                }
                else if (curr.startsWith("SMS-Cont: "))
                {
                    GameMenu.smsContent = curr.substring("SMS-Cont: ".length());
                }
            }
        }
        catch (Exception err)
        {
            System.out.println(new StringBuffer().append("init sms property err ").append(err).toString());
        }
    }

    static int getExtraOffset()
    {
        return GameMenu.extraOffset;
    }

    /**
     * Order matters here: state must be set before getStateText reads it, and currentText must be
     * set before countPages scans it. Scroll and selection are reset so that each state opens on
     * its first page or item.
     */
    final void changeState(final int newState)
    {
        GameMenu.state = newState;
        GameMenu.currentText = this.getStateText();
        countPages();
        GameMenu.scrollOffset = 0;
        GameMenu.selectedIndex = 0;
        switch (GameMenu.state)
        {
            // Entering state 0 hides both soft keys and starts run on a new thread to send the
            // message; paint then watches that thread's flags.
            case 0:
            {
                GameScreen.setSoftKeys(-1, -1);
                new Thread(this).start();
                return;
            }
            case 1:
            {
                GameScreen.setSoftKeys(5, 1);
                return;
            }
            case 2:
            {
                GameScreen.setSoftKeys(6, 7);
                return;
            }
            case 3:
            {
                GameScreen.setSoftKeys(0, 1);
                return;
            }
            case 4:
            {
                GameScreen.setSoftKeys(0, 1);
                return;
            }
            case 5:
            {
                GameScreen.setSoftKeys(0, 1);
                return;
            }
            case 6:
            {
                GameScreen.setSoftKeys(0, 1);
                break;
            }
        }
    }

    public final void run()
    {
        MessageConnection conn = null;
        try
        {
            this.sendStartTime = System.currentTimeMillis();
            GameMenu.sendSucceeded = false;
            GameMenu.sending = true;
            final String url = new StringBuffer().append("sms://").append(GameMenu.smsAddress).toString();
            conn = (MessageConnection)Connector.open(url);
            final TextMessage msg = (TextMessage)conn.newMessage("text");
            msg.setAddress(url);
            msg.setPayloadText(GameMenu.smsContent);
            conn.send(msg);
            GameMenu.sendSucceeded = true;
        }
        catch (Throwable t)
        {
            System.out.println(new StringBuffer().append("send err ").append(t).toString());
        }
        // The connection is closed whether or not the send failed, and errors from close are
        // ignored.
        if (conn != null)
        {
            try
            {
                conn.close();
            }
            catch (Exception ex)
            {
            }
        }
        // Clearing sending lets paint leave state 0 on its next pass.
        GameMenu.sending = false;
        try
        {
            Thread.sleep(500L);
        }
        catch (Exception ex2)
        {
        }
    }

    /**
     * Draws the current state's dialog and pushes it to the screen. A 124-pixel black panel with a
     * mid-grey border and a rule under the title holds a white title line. The body below shows
     * either up to three '~' items or one '^' page of '#' lines, and either one is vertically
     * centred in the list area.
     */
    private void drawPanel(final Graphics g)
    {
        g.setColor(0);
        g.fillRect(2, GameMenu.panelTop, 124, GameMenu.panelHeight);
        g.setColor(7829367);
        g.drawRect(2, GameMenu.panelTop, 123, GameMenu.panelHeight - 1);
        g.drawLine(2, GameMenu.textTop + GameScreen.fontHeight + 4, 125, GameMenu.textTop + GameScreen.fontHeight + 4);
        g.setColor(16777215);
        g.setFont(GameScreen.font);
        // Title index is entry 2*state of stateTextMap.
        final String string = GameMenu.messages[GameMenu.stateTextMap[GameMenu.state << 1]];
        // The options below are centred at x 64, the middle of the 128-pixel
        // panel.
        g.drawString(string, 6, GameMenu.textTop, Graphics.TOP | Graphics.LEFT);
        final int lineHeight = GameMenu.lineHeight;
        if (GameMenu.itemCount > 1)
        {
            // Centres a block of three rows in the list area even when fewer are filled. With
            // listHeight 60 and lineHeight 14, the first row sits 9 pixels below listTop.
            int rowY = GameMenu.listTop + (GameMenu.listHeight - 3 * lineHeight >> 1);
            for (int i = 0; i < 3; ++i)
            {
                final int scrollOffset = GameMenu.scrollOffset + i;
                // Stops when the window runs past the last item; with 7 items and scrollOffset 5,
                // only items 5 and 6 are drawn.
                if (scrollOffset >= GameMenu.itemCount)
                {
                    break;
                }
                final String segment = getSegment(scrollOffset, "~", GameMenu.currentText);
                g.drawString(segment, 64, rowY, Graphics.TOP | Graphics.HCENTER);
                if (GameMenu.selectedIndex == scrollOffset)
                {
                    // The selected item is outlined with a box one row high.
                    g.drawRect(3, rowY, 121, lineHeight - 1);
                }
                rowY += lineHeight;
            }
        }
        else
        {
            // In text mode scrollOffset picks the '^' page, whose '#' lines are centred as a
            // block; a three-line page with listHeight 60 starts 9 pixels below listTop.
            final String segment2 = getSegment(GameMenu.scrollOffset, "^", GameMenu.currentText);
            final int countSegments = countSegments(segment2);
            int lineY = GameMenu.listTop + (GameMenu.listHeight - countSegments * lineHeight >> 1);
            for (int j = 0; j < countSegments; ++j)
            {
                g.drawString(getSegment(j, "#", segment2), 64, lineY, Graphics.TOP | Graphics.HCENTER);
                lineY += lineHeight;
            }
        }
        g.setColor(7829367);
        // Clears the 50-pixel strip below the usable height before the soft-key labels are drawn
        // over it.
        g.fillRect(0, GameScreen.usableHeight, 128, 50);
        GameScreen.drawSoftKeys(g);
        // Drawing goes to the canvas's off-screen buffer and appears only after this flush.
        MetalCommando.canvas.flushGraphics();
    }

    /**
     * Runs the dialog modally. Each pass draws the panel, polls the keys and sleeps 500 ms, and
     * the method returns only when the player backs out of a prompt or state 0 finishes. States 1,
     * 2, 3, 5 and 6 confirm by setting pendingAction and entering state 0; state 4 instead records
     * the chosen list entry and opens state 5.
     */
    public final void paint(final Graphics g)
    {
        while (true)
        {
            switch (GameMenu.state)
            {
                case 0:
                {
                    // While the send thread is still running and less than 10 seconds old, keep
                    // showing the waiting panel and check again on the next pass.
                    if (GameMenu.sending && System.currentTimeMillis() - this.sendStartTime <= 10000L)
                    {
                        this.drawPanel(g);
                        break;
                    }
                    if (System.currentTimeMillis() - this.sendStartTime > 10000L)
                    {// 超时则视为发送失败
                        GameMenu.sending = false;
                        GameMenu.sendSucceeded = false;
                    }
                    if (!GameMenu.sendSucceeded)// 发送失败则取消待处理操作
                    {
                        GameMenu.pendingAction = -1;
                    }
                    try
                    {
                        System.gc();
                        Thread.sleep(500L);
                    }
                    catch (Exception ex)
                    {
                    }
                    // On return, pendingAction still holds the confirmed code if the send
                    // succeeded, or -1 if it did not.
                    return;
                }
                case 1:
                {
                    this.drawPanel(g);
                    handleInput();
                    if (GameScreen.selectPressed)
                    {
                        GameMenu.pendingAction = 0;
                        this.changeState(0);
                        break;
                    }
                    // Backing out of states 1, 3, 4, 5 and 6 returns without touching
                    // pendingAction, so it keeps whatever value it had before paint.
                    if (GameScreen.backPressed)
                    {
                        return;
                    }
                    break;
                }
                case 2:
                {
                    this.drawPanel(g);
                    handleInput();
                    if (GameScreen.selectPressed)
                    {
                        GameMenu.pendingAction = 2;
                        this.changeState(0);
                        break;
                    }
                    // State 2 sends in both cases: select records 2 and back records 1, so this
                    // prompt is left only through state 0.
                    if (GameScreen.backPressed)
                    {
                        GameMenu.pendingAction = 1;
                        this.changeState(0);
                        break;
                    }
                    break;
                }
                case 3:
                {
                    this.drawPanel(g);
                    handleInput();
                    if (GameScreen.selectPressed)
                    {
                        GameMenu.pendingAction = 3;
                        this.changeState(0);
                        break;
                    }
                    if (GameScreen.backPressed)
                    {
                        return;
                    }
                    break;
                }
                case 4:
                {
                    this.drawPanel(g);
                    handleInput();
                    if (GameScreen.selectPressed)
                    {
                        // Remembers which list entry was picked so that state 5 shows its
                        // description; entry 3 gives extraOffset 3 and body message 14.
                        GameMenu.extraOffset = GameMenu.selectedIndex;
                        this.changeState(5);
                        break;
                    }
                    if (GameScreen.backPressed)
                    {
                        return;
                    }
                    break;
                }
                case 5:
                {
                    this.drawPanel(g);
                    handleInput();
                    if (GameScreen.selectPressed)
                    {
                        GameMenu.pendingAction = 4;
                        this.changeState(0);
                        break;
                    }
                    if (GameScreen.backPressed)
                    {
                        return;
                    }
                    break;
                }
                case 6:
                {
                    this.drawPanel(g);
                    handleInput();
                    if (GameScreen.selectPressed)
                    {
                        GameMenu.pendingAction = 5;
                        this.changeState(0);
                        break;
                    }
                    if (GameScreen.backPressed)
                    {
                        return;
                    }
                    break;
                }
            }
            try
            {
                Thread.sleep(500L);
            }
            catch (Exception ex2)
            {
            }
        }
    }

    /**
     * Number of lines in s, which is the count of '#' plus one; a string with no '#' counts as one
     * line.
     */
    private static int countSegments(final String s)
    {
        int n = 0;
        for (int i = 0; i >= 0 && (i = s.indexOf("#", i)) >= 0; i += "#".length())
        {
            ++n;
        }
        return n + 1;
    }

    /**
     * Sets pageCount and itemCount from the '^' and '~' markers in currentText, each starting at
     * 1. The equipment list at message 9 has six '~' and no '^', which gives 7 items and 1 page; a
     * body with one '^' and no '~' gives 2 pages and 1 item.
     */
    private static void countPages()
    {
        GameMenu.pageCount = 1;
        GameMenu.itemCount = 1;
        int pageBreak = -1;
        int itemBreak = -1;
        while (true)
        {
            // Each '^' found moves the search past it and adds a page; the '~' search runs on a
            // pass where the '^' search finds nothing.
            if ((pageBreak = GameMenu.currentText.indexOf("^", pageBreak + "^".length())) >= 0)
            {
                ++GameMenu.pageCount;
                continue;
            }
            if ((itemBreak = GameMenu.currentText.indexOf("~", itemBreak + "~".length())) < 0)
            {
                return;
            }
            ++GameMenu.itemCount;
        }
    }

    /**
     * Returns piece i of text split on separator. The last piece runs to the end, and an index
     * past the last piece gives null. getSegment(1, "#", "a#b#c") is "b"; index 3 is null.
     */
    private static String getSegment(int i, final String separator, final String text)
    {
        int start = 0;
        while (true)
        {
            final int index = text.indexOf(separator, start);
            if (index < 0)
            {
                break;
            }
            if (i-- == 0)
            {
                return text.substring(start, index);
            }
            start = index + separator.length();
        }
        // i has dropped by one for each separator passed, so it is zero here only when the
        // requested piece is the one after the last separator.
        if (i == 0)
        {
            return text.substring(start);
        }
        return null;
    }

    /**
     * Reads the keys and moves the cursor, with key 1 stepping back and key 2 stepping forward. In
     * list mode the selection stays within 0 to itemCount-1 and the three-row window scrolls to
     * keep it in view. In text mode the page stays within 0 to pageCount-1.
     */
    private static void handleInput()
    {
        GameScreen.updateKeys();
        if (GameScreen.isKeyDown(1))
        {
            if (GameMenu.itemCount > 1)
            {
                if (GameMenu.selectedIndex > 0)
                {
                    --GameMenu.selectedIndex;
                }
                // Pulls the window up when the selection moves above its top row.
                if (GameMenu.scrollOffset > GameMenu.selectedIndex)
                {
                    GameMenu.scrollOffset = GameMenu.selectedIndex;
                }
            }
            else if (GameMenu.pageCount > 1 && GameMenu.scrollOffset > 0)
            {
                --GameMenu.scrollOffset;
            }
        }
        else if (GameScreen.isKeyDown(2))
        {
            if (GameMenu.itemCount > 1)
            {
                if (GameMenu.selectedIndex < GameMenu.itemCount - 1)
                {
                    ++GameMenu.selectedIndex;
                }
                // Scrolls by one row when the selection passes the third visible row: with
                // scrollOffset 0, moving from 2 to 3 makes 0+3 <= 3, so rows 1 to 3 are shown.
                if (GameMenu.scrollOffset + 3 <= GameMenu.selectedIndex)
                {
                    ++GameMenu.scrollOffset;
                }
            }
            else if (GameMenu.pageCount > 1 && GameMenu.scrollOffset < GameMenu.pageCount - 1)
            {
                ++GameMenu.scrollOffset;
            }
        }
    }

    /**
     * Body text for the current state is entry 2*state+1 of stateTextMap; in state 5, extraOffset
     * is added to pick one of the seven descriptions.
     */
    private String getStateText()
    {
        System.out.println(new StringBuffer().append("sta ").append(GameMenu.state).toString());
        switch (GameMenu.state)
        {
            case 5:
            {
                return GameMenu.messages[GameMenu.stateTextMap[(GameMenu.state << 1) + 1] + getExtraOffset()];
            }
            default:
            {
                return GameMenu.messages[GameMenu.stateTextMap[(GameMenu.state << 1) + 1]];
            }
        }
    }

    /**
     * Reads bytes up to a CR LF pair and returns the line without them; each byte becomes one
     * char, and a bare LF stays in the text. An empty line, the end of the stream and a read error
     * all give null.
     */
    private static String readLine(final DataInputStream dataInputStream)
    {
        try
        {
            final StringBuffer sb = new StringBuffer();
            int n;
            while ((n = dataInputStream.read()) != -1)
            {
                if (n == 10 && sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r')
                {
                    sb.deleteCharAt(sb.length() - 1);
                    break;
                }
                sb.append((char)n);
            }
            return (sb.length() != 0) ? sb.toString() : null;
        }
        catch (Exception ex)
        {
            return null;
        }
    }

}
