package com.solsatra.android.GloftEA91.MCGalienquarantine;

import java.util.Hashtable;

import javax.microedition.controls.TextFont;
import javax.microedition.controls.Graphics;
import javax.microedition.controls.Image;

public final class LoadScreen implements Runnable {
    private static boolean skipDraw;
    private static int screenState = 0;
    private static int stage = 0;
    private static int previousState;
    private static int progress;
    private static int barMax;
    private static int lineGap;
    private static int textX;
    private static int textY;
    private static int[] lineWidths;
    private static int menuTop;
    private static int pendingAlign;
    private static int textBlockHeight;
    private static int maxLineWidth;
    private static byte buttonMask;
    private static TextFont titleImage;
    private static String title;
    private static String version = "2.2";
    private static String urlBase = "URL";
    private static int leftOffset = 2;
    private static int edgeOffset = 2;
    private static int menuBottom = 0;
    private static boolean[] menuActive = new boolean[1];
    // One flag a promotion page; start picks the first page set (none in this build: -1).
    private static byte[] pagesAvailable = new byte[4];

    static {
        "IGP-Signature=".concat(String.valueOf(version));
    }

    private static String suffixWn = "WN";
    private static String suffixBs = "BS";
    private static int channelA = 1;
    private static int channelB = 2;
    private static int channelC = 3;
    private static String ctgCode = "XXXX";
    private static boolean useTiledBg = true;
    private static String[] queue = new String[0];
    private static LoadScreen worker = null;
    private static boolean running = false;
    private static int shakeLevel = -1;
    private static boolean showHeader = true;
    private static boolean active = false;

    static {
        String[] urlKeys = {new StringBuffer().append(urlBase).append("-").append(suffixWn).toString(),
                new StringBuffer().append(urlBase).append("-").append(suffixBs).toString(), urlBase};
        new StringBuffer("&ctg=").append(ctgCode);
        new Hashtable<>();
    }

    // Reads one byte of the glyph table: four entries per character.
    private static int glyphInfo(int c, int channel) {
        return ((byte[]) null)[(c << 2) + channel] & 0xff;
    }

    private static String getText() {
        return new StringBuffer().append((String) null).toString();
    }

    public static void start(String fdIdx0) {
        int i;
        active = false;
        if (queue.length > 0) {
            title = fdIdx0;
            progress = -1;
            screenState = 0;
            previousState = -1;
            stage = 0;
            lineWidths = new int[10];
            running = true;
            titleImage = TextFont.getFont(0, 0, 8);
            buttonMask = (byte) 0;
            if (worker == null) {
                worker = new LoadScreen();
            }
            new Thread(worker).start();
        }
        barMax = 4;
        for (i = 0; ; i++) {
            if (i >= pagesAvailable.length) {
                i = -1;
                break;
            }
            if (pagesAvailable[i] != (byte) 0) {
                break;
            }
        }
        stage = i;
        try {
            javax.microedition.rms.RecordStore.openRecordStore("igp19", false);
        } catch (Exception e) {
            try {
                javax.microedition.rms.RecordStore.openRecordStore("igp19", true);
            } catch (Exception e2) {
            }
        }
    }

    private static void drawMessage(int textId, Graphics g, int x, int y, int anchor) {
        drawString(getText(), g, 0, y, anchor);
    }

    private static void drawString(String str, Graphics g, int x, int y, int anchor) {
        char[] charArray2 = str.toCharArray();
        lineWidths[0] = 0;
        maxLineWidth = 0;
        int lineIdx = 0;
        int lineMax = str.length();
        // Thai marks that are drawn over the preceding glyph and take no width
        int[] combiningChars = {3633, 3636, 3637, 3638, 3639, 3640, 3641, 3642, 3655, 3656, 3657, 3658, 3659, 3660, 3661, 3662};
        int lineHeight;
        if (((int[]) null)[stage] == 4) {
            lineHeight = 2;
        } else {
            lineHeight = 0;
        }
        for (int pos = 0; pos < lineMax; pos++) {
            char c = charArray2[pos];
            boolean hasRoom = lineIdx < lineWidths.length - 1;
            boolean isNewline = c == '\n';
            boolean isEscape = c == '\\';
            boolean isEscapeN = pos != lineMax - 1 && charArray2[pos + 1] == 'N';
            boolean isEscapeLowN = pos != lineMax - 1 && charArray2[pos + 1] == 'n';
            boolean needsTwoChars = false;
            for (int j = 0; j < 16; j++) {
                if (c == combiningChars[j]) {
                    needsTwoChars = true;
                    break;
                }
            }
            if (hasRoom && (isNewline || isEscape && (isEscapeN || isEscapeLowN))) {
                pos = isEscape && (isEscapeN || isEscapeLowN) ? pos + 1 : pos;
                lineWidths[lineIdx] += 0;
                if (lineWidths[lineIdx] > maxLineWidth) {
                    maxLineWidth = lineWidths[lineIdx];
                }
                lineIdx++;
                lineWidths[lineIdx] = 0;
            } else if (c != '\u0000' && c != '\u0001' && !needsTwoChars) {
                lineWidths[lineIdx] += glyphInfo(c, channelB);
            }
        }
        lineWidths[lineIdx] += 0;
        if (lineWidths[lineIdx] > maxLineWidth) {
            maxLineWidth = lineWidths[lineIdx];
        }
        textBlockHeight = lineIdx * lineHeight;
        if (!skipDraw) {
            int textTop = lineHeight * lineIdx / 2 + y;
            int line = 0;
            if ((anchor & 32) != 0) {
                textTop -= textBlockHeight;
            } else if ((anchor & 2) != 0) {
                textTop -= textBlockHeight >> 1;
            }
            boolean needsSpace = true;
            boolean afterBreak = false;
            setClip(g, 0, 0, 0, 0);
            int xx = x;
            for (int pos = 0; pos < lineMax; pos++) {
                char c = charArray2[pos];
                if (needsSpace) {
                    if ((anchor & 8) != 0) {
                        xx = x - lineWidths[line];
                    } else if ((anchor & 1) != 0) {
                        xx = x - (lineWidths[line] >> 1);
                    } else {
                        xx = x;
                    }
                    needsSpace = false;
                }
                boolean hasRoom = line < lineWidths.length - 1;
                boolean isNewline = c == '\n';
                boolean isEscape = c == '\\';
                boolean isEscapeN = pos != lineMax - 1 && charArray2[pos + 1] == 'N';
                boolean isEscapeLowN = pos != lineMax - 1 && charArray2[pos + 1] == 'n';
                if (!hasRoom || !isNewline && (!isEscape || !isEscapeN && !isEscapeLowN)) {
                    if (afterBreak) {
                        afterBreak = false;
                        char prev = pos > 1 ? charArray2[pos - 2] : '\n';
                        if (prev == ' ') {
                            xx -= glyphInfo(prev, channelB) >> 1;
                        }
                        if (c == ' ') {
                            xx += glyphInfo(c, channelB) >> 1;
                            continue;
                        }
                    }
                    setClip(g, xx, textTop, glyphInfo(c, channelB), glyphInfo(c, channelC));
                    for (int j = 0; j < 16; j++) {
                        if (c == combiningChars[j]) {
                            xx -= glyphInfo(c, channelB);
                            break;
                        }
                    }
                    if (c == '\u0e33') {
                        xx -= glyphInfo(3585, channelB) / 2;
                    }
                    if (c >= '\u0e01' && c <= '\u0e5b') {
                        setClip(g, xx, textTop, glyphInfo(c, channelB), glyphInfo(c, channelC));
                    }
                    g.drawRegion(null, glyphInfo(c, 0), glyphInfo(c, channelA), glyphInfo(c, channelB), glyphInfo(c, channelC), 0, xx, textTop, 20);
                    xx += glyphInfo(c, channelB);
                } else {
                    textTop += lineHeight - 1;
                    line++;
                    needsSpace = true;
                    afterBreak = true;
                    pos = isEscape && (isEscapeN || isEscapeLowN) ? pos + 1 : pos;
                }
            }
            setClip(g, 0, 0, 0, 0);
            return;
        }
        skipDraw = false;
    }

    private static void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(Math.max(x, 0), Math.max(y, 0), w, h);
    }

    private static void drawImage(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(null, x, y, anchor);
    }

    private static void drawHeader(Graphics g, boolean showLogo2) {
        int barH = ((Image) null).getHeight() + 0;
        drawImage(g, null, 0, 0, 20);
        g.setColor(10862283);
        for (int i = 0; i <= 0; i++) {
            g.drawLine(0, barH, 0, barH);
        }
        menuBottom = barH + 1;
    }

    public static void paint(Graphics g) {
        if (active) {
            setClip(g, 0, 0, 0, 0);
            int x;
            switch (screenState) {
                case 0:
                    g.setColor(0);
                    g.fillRect(0, 0, 0, 0);
                    int wProgress = progress;
                    int wBarMax = barMax;
                    int pct = wProgress > wBarMax ? wBarMax : wProgress;
                    g.setClip(0, 0, 2, 0);
                    g.setColor(16777215);
                    g.drawRect(0, 0, 0, 6);
                    int prog_w = (-4 * pct) / wBarMax + 1;
                    g.setColor(16711680);
                    g.fillRect(2, 2, prog_w, 3);
                    if (title != null && !title.trim().equals("")) {
                        g.setColor(16777215);
                        g.setFont(titleImage);
                        g.drawString(title, 0, -5, 33);
                        return;
                    }
                    return;
                case 1:
                    drawPage(g);
                    if (System.currentTimeMillis() % 1000 > 500) {
                        return;
                    }
                    return;
                case 2:
                    g.setColor(6324884);
                    g.fillRect(0, -5, 0, 0);
                    x = pendingAlign;
                    pendingAlign = 0;
                    drawMessage(0, g, 0, 0, 65);
                    pendingAlign = x;
                    return;
                case 3:
                    drawPage(g);
                    g.drawRGB(new int[0], 0, 0, 0, 0, 0, 0, true);
                    g.setColor(39423);
                    g.drawRect(0, 0, -1, -1);
                    g.drawRect(1, 1, -3, -3);
                    drawMessage(0, g, 0, 0, 3);
                    drawSoftKeys(g);
                    return;
                default:
                    return;
            }
        }
    }

    public static void activate() {
        active = true;
    }

    public static int getScreenState() {
        return screenState;
    }

    private static void drawPage(Graphics g) {
        skipDraw = true;
        drawMessage(0, null, 0, 0, 3);
        int halfSpace = glyphInfo(32, channelB) / 2;
        int thirdSpace = glyphInfo(32, channelC) / 3;
        textX = halfSpace + maxLineWidth;
        textY = textBlockHeight + thirdSpace;
        if ((textBlockHeight + textY) % 2 != 0) {
            textY++;
        }
        if (((int[]) null)[stage] != 4 && (stage == 0 || stage == 0 || stage == 0)) {
            ((Image) null).getHeight();
        }
        g.setColor(16777215);
        if (menuActive[0]) {
            g.setColor(0);
        }
        drawSoftKeys(g);
        int bottomY = 0 - ((Image) null).getHeight() - lineGap;
        if (stage == 0) {
            drawImage(g, null, 0, 0, 17);
            skipDraw = true;
            drawMessage(0, null, 0, 0, 0);
            ((Image) null).getHeight();
            if (menuActive[0]) {
                pendingAlign = 0;
            }
            String text = getText();
            ((Image) null).getWidth();
            drawString(text, g, 0, 0, 3);
        } else if (stage == 0) {
            int x;
            if (showHeader) {
                drawHeader(g, false);
                x = 1;
            } else {
                x = 0;
            }
            if (((Image) null).getWidth() >= 470) {
                g.setColor(13421772);
                g.fillRect(27, x, 6, 20);
                x += 20;
            } else if (((Image) null).getWidth() > 310) {
                g.setColor(13421772);
                g.fillRect(16, x, 4, 20);
                x += 20;
            } else if (((Image) null).getWidth() > 220) {
                g.setColor(13421772);
                g.fillRect(14, x, 3, 20);
                x += 20;
            } else if (((Image) null).getWidth() > 140) {
                g.setColor(14145495);
                g.fillRect(8, x, 2, 11);
                x += 11;
            } else if (((Image) null).getWidth() > 100) {
                g.setColor(13487565);
                g.fillRect(6, x, 1, 10);
                x += 10;
            }
            int lineY = x + (((Image) null).getHeight() - 1);
            drawImage(g, null, 0, lineY, 33);
            drawImage(g, null, (((Image) null).getWidth() >> 1) + 0 + 1, lineY, 40);
        } else if (stage == 0) {
            if (showHeader) {
                drawHeader(g, false);
            }
            int midY = (menuTop + menuBottom) / 2;
            if (useTiledBg) {
                g.drawRegion(null, 0, 0, ((Image) null).getWidth(), ((Image) null).getHeight(), 0, 0, midY, 10);
                g.drawRegion(null, 0, 0, ((Image) null).getWidth(), ((Image) null).getHeight(), 2, 0, midY, 6);
            } else {
                drawImage(g, null, 0, midY, 3);
            }
            skipDraw = true;
            drawString(getText(), null, 0, 0, 0);
            int textTop = midY - textBlockHeight / 2;
            int savedAlign = pendingAlign;
            pendingAlign = 0;
            String text = getText();
            ((Image) null).getWidth();
            drawString(text, g, 0, textTop, 17);
            pendingAlign = savedAlign;
        } else {
            skipDraw = true;
            drawString(getText(), g, 0, 0, 0);
            int height = ((Image) null).getHeight();
            int widthLimit = -4 - (((Image) null).getWidth() << 1);
            int extraHeight;
            if (maxLineWidth > widthLimit) {
                extraHeight = ((Image) null).getHeight();
            } else {
                extraHeight = 0;
            }
            int free = Math.max(0, 0 - (textBlockHeight + height + extraHeight));
            int centerTop = (textBlockHeight > 2 && free / 3 > 1 ? Math.max(0, 0 - (height + extraHeight)) : free) / 3;
            int centerBottom;
            if (extraHeight > 0) {
                int limitY = 0 - ((Image) null).getHeight();
                int free1 = Math.max(0, 0 - (textBlockHeight + height));
                centerBottom = (textBlockHeight > 2 && free1 / 3 > textBlockHeight - 4 ? Math.max(0, 0 - height) : free1) / 3;
                if ((centerBottom << 1) + textBlockHeight + ((Image) null).getHeight() >= limitY) {
                    centerBottom = centerTop;
                }
            } else {
                centerBottom = centerTop;
            }
            drawImage(g, null, 0, centerBottom, 17);
            int textTop = (centerBottom + ((Image) null).getHeight() + bottomY - textBlockHeight) / 2;
            if (menuActive[0]) {
                pendingAlign = 0;
            }
            pendingAlign = 0;
            drawString(getText(), g, 0, textTop, 17);
        }
        if (shakeLevel > 1) {
            int outer = Math.abs((int) (System.currentTimeMillis() / 80 % 8) - 4) + 1 + ((Image) null).getWidth();
            int inner = outer - ((Image) null).getWidth() * 20 / 100;
            drawImage(g, null, outer, 0, 10);
            drawImage(g, null, inner, 0, 10);
            drawImage(g, null, 0 - outer, 0, 6);
            drawImage(g, null, 0 - inner, 0, 6);
        }
    }

    private static void drawSoftKeys(Graphics g) {
        int left = leftOffset;
        int right = 0 - edgeOffset;
        menuTop = -2 - ((Image) null).getHeight();
        lineGap = 2;
        buttonMask = (byte) (buttonMask | 1 | 2);
        if ((buttonMask & 1) != 0) {
            drawImage(g, null, left, -2, 36);
        }
        if ((buttonMask & 2) != 0) {
            drawImage(g, null, right, -2, 40);
        }
    }

    public static void setSuspended(boolean suspended) {
        if (suspended) {
            if (screenState == 0 || screenState == 2) {
                previousState = screenState;
                screenState = 5;
            }
        } else if (screenState == 5) {
            screenState = previousState;
            progress = -1;
        }
    }

    @Override
    public final void run() {
        while (running) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
    }
}
