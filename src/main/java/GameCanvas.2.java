/*
 * Loads and draws the picture, menu and help-text resources for a set of game screens and popups.
 * loadScreen takes a screen id and fills that screen's image arrays, mostly with plain loads.
 * Recoloured variants come from a short-lived PaletteImageLoader, whose srcPalette and dstPalette
 * tables are read by readDataTable just before each of its loads. drawHud picks a popup layout
 * from state and draws it with optionImages, cornerImages and the cursors menuCursor, optionCursor
 * and animFrame. Help text is loaded into dialogLines by handleTouch and drawn by drawHelpPage,
 * paged by toggle. hideNotify stores the current screen, level and sound status and parks screenId
 * at 999.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends BufferedCanvas implements Runnable {
    public Coffee coffee;
    public SoundPlayer sound;
    public PngCodec menu;
    public PaletteImageLoader hud;
    private byte animStep;
    public byte phase;
    /**
     * One-based: drawHud's state 4 highlights row i when i equals menuCursor minus 1, so 0
     * highlights no row.
     */
    private byte menuCursor;
    private byte optionCursor;
    /**
     * Chooses the popup layout drawn by drawHud (4, 61, 62, 63, 65); loadScreen's case 38 sets it
     * to 61, the help page.
     */
    public byte state;
    public int currentLevel;
    private byte endingId;
    private byte animFrame;
    public byte restIndex;
    public byte subState;
    public byte toggle;
    /**
     * Shared by all instances; entries 0 and 1 give the number of filled marks minus one on the
     * two rows of the state 63 option popup, so 2 draws three marks.
     */
    public static byte[] codeTable = { 2, 1, 4, 0, 0 };
    public byte restType;
    private byte[] charFaceIds;
    private byte bgIndex;
    public byte eventId;
    /**
     * Read with restIndex in loadScreen's case 90, where the stored value minus 8 picks the
     * restImg number.
     */
    public byte[] restSchedule;
    public int screenWidth;
    public int screenHeight;
    /**
     * hideNotify stores 999 here after saving the old value, and a later hideNotify returns at
     * once while it is still 999.
     */
    public int screenId;
    public int activityCode;
    private String[] charNames;
    private String[] dialogLines;
    private Image[] menuImages;
    private Image[] popupImages;
    public Image[] introImages;
    public Image[] images;
    private Image[] faceImages;
    private Image[] optionImages;
    private Image[] cornerImages;
    private Image background;
    private Image[] barImages;
    private Image faceSpecialImage;
    /**
     * Set only by hideNotify, together with needsRedraw and savedLevel.
     */
    private int savedScreen;
    /**
     * Despite its name, hideNotify stores here whether sound was playing at the moment of hiding.
     */
    private boolean needsRedraw;
    private int savedLevel;

    // ===========================
    // 界面加载 — 按需加载各界面所需图像资源
    // ===========================
    public final void loadScreen(int id) {
        // A fresh loader is made on every call and dropped again before returning, so palette
        // tables never carry over from one screen to the next.
        hud = new PaletteImageLoader();
        switch (id) {
            case 0: {
                menuImages = new Image[2];
                menuImages[0] = loadImage("gameTitle/img616");
                menuImages[1] = loadImage("gameTitle/nhalf_logo");
                break;
            }
            case 1: {
                menuImages = loadImages(12, "gameTitle/intro_");
                background = loadImage("gameSelect/mapObj_15");
                barImages = new Image[2];
                barImages[0] = loadImage("loading/ok");
                barImages[1] = loadImage("loading/loading_3");
                break;
            }
            case 2: {
                menuImages = new Image[15];
                // Fills slots 0 to 10 with gameImg_0 to gameImg_10; slot 12 is a plain gameImg_14,
                // slots 11 and 13 are recoloured gameImg_2 and gameImg_14, and slot 14 is left
                // empty here.
                for (byte b = 0; b < 11; ++b) {
                    menuImages[b] = loadImage(new StringBuffer().append("gameMenu/gameImg_").append(b).toString());
                }
                menuImages[12] = loadImage("gameMenu/gameImg_14");
                this.hud.srcPalette = this.readDataTable(2, 3, "paletteSRC_4");
                this.hud.dstPalette = this.readDataTable(2, 3, "paletteNEW_4");
                // Both palette tables must be assigned before this call, since the loader reads
                // them at load time.
                menuImages[11] = this.hud.loadImage("gameMenu/gameImg_2", 1);
                menuImages[13] = this.hud.loadImage("gameMenu/gameImg_14", 1);
                popupImages = new Image[4];
                this.loadImageSet(2);
                break;
            }
            case 6: {
                menuImages = new Image[13];
                for (byte b = 0; b < 12; ++b) {
                    menuImages[b] = loadImage(new StringBuffer().append("gameMenu/gameImg_").append(b).toString());
                }
                this.hud.srcPalette = this.readDataTable(2, 3, "paletteSRC_4");
                this.hud.dstPalette = this.readDataTable(2, 3, "paletteNEW_4");
                menuImages[12] = this.hud.loadImage("gameMenu/gameImg_11", 1);
                break;
            }
            case 5: {
                menuImages = new Image[18];
                for (byte b = 0; b < 2; ++b) {
                    // Worked through: b=0 fills slot 3 with gameOption_0 and slot 5 with
                    // gameOption_0 via loadImageFromResource; b=1 fills slot 4 with gameOption_1
                    // and slot 7 with gameOption_2 via loadImageFromResource.
                    menuImages[b + 3] = loadImage(new StringBuffer().append("gameOption/gameOption_").append(b).toString());
                    menuImages[5 + (b << 1)] = loadImageFromResource(new StringBuffer().append("gameOption/gameOption_").append(b << 1).toString());
                }
                menuImages[6] = loadImage("gameOption/gameOption_2");
                // Slots 8 to 14 take gameOption_3 to gameOption_9; after the next loop slots 0 to
                // 2 hold gameImg_0 to 2 and 15 to 17 recoloured gameOption_6 to 8, so all 18 slots
                // are set.
                for (byte b = 0; b < 7; ++b) {
                    menuImages[b + 8] = loadImage(new StringBuffer().append("gameOption/gameOption_").append(b + 3).toString());
                }
                this.hud.srcPalette = this.readDataTable(2, 3, "paletteSRC_1");
                this.hud.dstPalette = this.readDataTable(2, 3, "paletteNEW_1");
                for (byte b = 0; b < 3; ++b) {
                    menuImages[b] = loadImage(new StringBuffer().append("gameMenu/gameImg_").append(b).toString());
                    menuImages[b + 15] = this.hud.loadImage(new StringBuffer().append("gameOption/gameOption_").append(b + 6).toString(), 1);
                }
                break;
            }
            case 35: {
                // This case returns from inside the inner switch and so skips the shared release
                // at the end; each branch therefore clears the loader itself.
                this.sound.play(101, true);
                switch (this.bgIndex) {
                    case 5:
                    case 6: {
                        // Backgrounds 5 and 6 use a ten-slot popup array with sets 6 and 4. Any
                        // other background uses eleven slots, with set 2 in phase 3 or set 6
                        // otherwise, then set 4 and stateObj_2 in slot 10.
                        popupImages = new Image[10];
                        this.loadImageSet(6);
                        this.loadImageSet(4);
                        this.hud.srcPalette = null;
                        this.hud.dstPalette = null;
                        this.hud = null;
                        return;
                    }
                    default: {
                        popupImages = new Image[11];
                        if (this.phase == 3) {
                            this.loadImageSet(2);
                        } else {
                            this.loadImageSet(6);
                        }
                        this.loadImageSet(4);
                        popupImages[10] = loadImage("charState/stateObj_2");
                        this.hud.srcPalette = null;
                        this.hud.dstPalette = null;
                        this.hud = null;
                        return;
                    }
                }
            }
            case 10: {
                // Only slots 0, 1 and 7 are filled directly; the rest are left to loadImageSet(3).
                introImages = new Image[10];
                this.hud.srcPalette = this.readDataTable(2, 3, "paletteSRC_0");
                this.hud.dstPalette = this.readDataTable(2, 3, "paletteNEW_0");
                introImages[0] = this.hud.loadImage("miniGame_8/mini_8_1", 1);
                introImages[1] = loadImage("intro/introImg_0");
                introImages[7] = loadImage("intro/introImg_1");
                this.loadImageSet(3);
                break;
            }
            case 13: {
                introImages = new Image[6];
                images = new Image[28];
                introImages[0] = loadImage("charState/state_0");
                introImages[3] = loadImage("charState/state_2");
                introImages[4] = loadImage("charState/state_3");
                introImages[5] = loadImage("charState/state_7");
                this.hud.srcPalette = this.readDataTable(2, 3, "paletteSRC_3");
                this.hud.dstPalette = this.readDataTable(2, 3, "paletteNEW_3");
                introImages[1] = this.hud.loadImage("charState/state_1", 1);
                // The second palette pair is read as a 1 by 3 table, not 2 by 3, and the same
                // source image state_1 is recoloured again into slot 2.
                this.hud.srcPalette = this.readDataTable(1, 3, "paletteSRC_5");
                this.hud.dstPalette = this.readDataTable(1, 3, "paletteNEW_5");
                introImages[2] = this.hud.loadImage("charState/state_1", 1);
                images[0] = loadImage("charFace/char_0");
                images[1] = loadImage("charState/stateObj_2");
                for (byte b = 0; b < 7; ++b) {
                    images[b + 5] = loadImage(new StringBuffer().append("charState/stateObj_").append(b + 3).toString());
                }
                images[12] = loadImage("miniGame_2/mini_2_10");
                images[13] = loadImage("gameSelect/map_6");
                for (byte b = 0; b < 3; ++b) {
                    images[b + 14] = loadImage(new StringBuffer().append("miniGame_1/miniObj_0_").append(b + 30).toString());
                    images[b + 23] = loadImage(new StringBuffer().append("charState/stateObj_").append(b + 16).toString());
                }
                // With b at 0 and 1 this fills slots 2 and 3 with stateObj_0 and 1, 17 and 18 with
                // stateObj_12 and 13, and 20 and 21 with stateObj_14 and 15; slots 19 and 22 then
                // take resource loads of stateObj_12 and 14.
                for (byte b = 0; b < 2; ++b) {
                    images[b + 2] = loadImage(new StringBuffer().append("charState/stateObj_").append(b).toString());
                    images[b + 17] = loadImage(new StringBuffer().append("charState/stateObj_").append(b + 12).toString());
                    images[b + 20] = loadImage(new StringBuffer().append("charState/stateObj_").append(b + 14).toString());
                }
                images[19] = loadImageFromResource("charState/stateObj_12");
                images[22] = loadImageFromResource("charState/stateObj_14");
                images[27] = loadImage("charState/stateObj_19");
                this.hud.srcPalette = this.readDataTable(2, 3, "paletteSRC_6");
                this.hud.dstPalette = this.readDataTable(2, 3, "paletteNEW_6");
                images[4] = this.hud.loadImage("charState/stateObj_0", 1);
                this.hud.srcPalette = this.readDataTable(1, 3, "paletteSRC_7");
                this.hud.dstPalette = this.readDataTable(1, 3, "paletteNEW_7");
                images[26] = this.hud.loadImage("fontImg/numFont_1", 1);
                popupImages = new Image[4];
                this.loadImageSet(2);
                break;
            }
            case 12: {
                introImages = new Image[13];
                images = new Image[21];
                // Sets intro slots 0 to 3 from map_0 to map_3; with the next loop and the single
                // loads, intro slots 0 to 8 and 10 to 12 are filled, leaving slot 9 empty.
                for (byte b = 0; b < 4; ++b) {
                    introImages[b] = loadImage(new StringBuffer().append("gameSelect/map_").append(b).toString());
                }
                for (byte b = 0; b < 2; ++b) {
                    introImages[b + 5] = loadImage(new StringBuffer().append("gameSelect/map_").append(b + 4).toString());
                    introImages[b + 10] = loadImage(new StringBuffer().append("gameSelect/map_").append(b + 8).toString());
                    images[b + 7] = loadImage(new StringBuffer().append("gameSelect/mapObj_").append(b + 6).toString());
                    images[b + 11] = loadImage(new StringBuffer().append("gameSelect/mapObj_").append(b + 8).toString());
                    // b=0 gives slot 18 from stateObj_17 and b=1 gives slot 20 from stateObj_19,
                    // leaving odd slot 19 for mapObj_12 below.
                    images[18 + (b << 1)] = loadImage(new StringBuffer().append("charState/stateObj_").append(17 + (b << 1)).toString());
                    images[b + 9] = loadImageFromResource(new StringBuffer().append("gameSelect/mapObj_").append(b + 6).toString());
                }
                introImages[7] = loadImage("charState/stateObj_1");
                introImages[8] = loadImage("gameSelect/map_6");
                introImages[4] = loadImageFromResource("gameSelect/map_2");
                introImages[12] = loadImage("gameSelect/map_8_1");
                images[0] = loadImage("gameSelect/mapObj_0");
                images[17] = loadImage("miniGame_1/miniObj_0_26");
                images[19] = loadImage("gameSelect/mapObj_12");
                this.hud.srcPalette = this.readDataTable(2, 3, "paletteSRC_2");
                this.hud.dstPalette = this.readDataTable(2, 3, "paletteNEW_2");
                // numFont_1 is kept twice: slot 6 is the recoloured copy and slot 16 the plain
                // one. Image slots 1 to 5, 14 and 15 are not filled in this case.
                images[6] = this.hud.loadImage("fontImg/numFont_1", 1);
                images[16] = loadImage("fontImg/numFont_1");
                images[13] = loadImage("gameSelect/mapObj_8_1");
                popupImages = new Image[4];
                this.loadImageSet(2);
                break;
            }
            case 80:
            case 90:
            case 110: {
                this.hud.srcPalette = this.readDataTable(2, 3, "paletteSRC_0");
                this.hud.dstPalette = this.readDataTable(2, 3, "paletteNEW_0");
                introImages = new Image[7];
                introImages[0] = this.hud.loadImage("miniGame_8/mini_8_1", 1);
                switch (id) {
                    case 80: {
                        // The event picture is named after eventId, for example eventId 3 gives
                        // intro/event3.
                        introImages[1] = loadImage(new StringBuffer().append("intro/event").append(this.eventId).toString());
                        break;
                    }
                    case 90: {
                        // restType 100 uses fixed pictures restImg_0 and restImg_4. Otherwise the
                        // scheduled entry minus 8 is used, so a schedule value of 10 at restIndex
                        // gives restImg_2.
                        if (this.restType == 100) {
                            introImages[1] = loadImage("intro/restImg_0");
                            introImages[6] = loadImage("intro/restImg_4");
                            break;
                        }
                        introImages[1] = loadImage(new StringBuffer().append("intro/restImg_").append(this.restSchedule[this.restIndex] - 8).toString());
                        break;
                    }
                    case 110: {
                        // Ending ids 50 to 54 map directly to ending_50 to ending_54 and id 100 to
                        // ending_5.
                        if (this.endingId >= 50 && this.endingId <= 54) {
                            introImages[1] = loadImage(new StringBuffer().append("ending/ending_").append(this.endingId).toString());
                            break;
                        }
                        if (this.endingId == 100) {
                            introImages[1] = loadImage("ending/ending_5");
                            break;
                        }
                        // Any other endingId leaves slot 1 unset.
                        break;
                    }
                }
                this.loadImageSet(3);
                popupImages = new Image[4];
                this.loadImageSet(2);
                // Cleared after loading, whereas case 36 sets it to 36.
                this.activityCode = 0;
                break;
            }
            case 36: {
                // The loop and the loads after it fill all twelve slots: 0 to 1, 3 to 4 and 10 to
                // 11 in the loop, then 2 and 5, recoloured 6 and 7 from two palette pairs, and 8
                // and 9.
                this.animStep = 0;
                this.activityCode = 36;
                menuImages = new Image[12];
                for (byte b = 0; b < 2; ++b) {
                    menuImages[b] = loadImage(new StringBuffer().append("gameSelect/map_").append(b + 2).toString());
                    menuImages[b + 3] = loadImage(new StringBuffer().append("gameSelect/map_").append(b + 4).toString());
                    menuImages[b + 10] = loadImage(new StringBuffer().append("gameSelect/mapObj_").append(b + 13).toString());
                }
                menuImages[2] = loadImageFromResource("gameSelect/map_2");
                menuImages[5] = loadImage("gameSelect/map_6");
                this.hud.srcPalette = this.readDataTable(2, 3, "paletteSRC_2");
                this.hud.dstPalette = this.readDataTable(2, 3, "paletteNEW_2");
                menuImages[6] = this.hud.loadImage("fontImg/numFont_1", 1);
                this.hud.srcPalette = this.readDataTable(2, 3, "paletteSRC_3");
                this.hud.dstPalette = this.readDataTable(2, 3, "paletteNEW_3");
                menuImages[7] = this.hud.loadImage("charState/state_1", 1);
                menuImages[8] = loadImage("charState/stateObj_20");
                menuImages[9] = loadImage("charState/state_0");
                break;
            }
            case 38: {
                // State 61 makes drawHud render the help page, and the text renderer's start index
                // and wrap flag are zeroed so the page starts from its first line.
                this.state = 61;
                popupImages = new Image[4];
                this.loadImageSet(2);
                this.loadImageSet(1);
                optionImages = new Image[5];
                optionImages[0] = loadImage("charFace/char_4");
                this.toggle = 0;
                TextRenderer.startIndex = 0;
                TextRenderer.wrapFlag = 0;
                break;
            }
            case 32: {
                popupImages = new Image[4];
                // Popup slots 0 to 3 take popup_8 to popup_11.
                for (byte b = 0; b < 4; ++b) {
                    popupImages[b] = loadImage(new StringBuffer().append("gamePopup/popup_").append(b + 8).toString());
                }
                break;
            }
            default:
                break;
        }
        // === 释放调色板加载器 ===
        this.hud.srcPalette = null;
        // Shared release for every case except 35, which returns early after doing the same.
        this.hud.dstPalette = null;
        this.hud = null;
    }

    // ---- 从 dat 目录读取的调色板/数据表 ----
    public final byte[][] readDataTable(int width, int height, String file) {
        byte[][] data = new byte[width][height];
        try {
            InputStream stream = this.getClass().getResourceAsStream(new StringBuffer().append("/dat/").append(file).append(".dat").toString());
            DataInputStream in = new DataInputStream(stream);
            // Any exception, including a missing resource or a file that is too short, is
            // swallowed, and entries not yet read keep Java's default of 0.
            for (int i = 0; i < width; ++i) {
                for (int j = 0; j < height; ++j) {
                    data[i][j] = in.readByte();
                }
            }
            stream.close();
            in.close();
        } catch (Exception exception) {
        }
        // The array is returned even after a failure, so callers always get a full-sized table.
        return data;
    }

    // ---- 解析角色名、头像编号与头像图像 ----
    private void drawGroupHint(String file) {
        try {
            InputStream stream = this.getClass().getResourceAsStream(new StringBuffer().append("/dat/").append(file).append(".dat").toString());
            DataInputStream in = new DataInputStream(stream);
            // Expected layout: a short count of face ids, a byte count of names, that many readUTF
            // names, the face-id bytes, then one face byte per name.
            short npcCount = in.readShort();
            this.charNames = new String[in.readByte()];
            faceImages = new Image[this.charNames.length];
            this.charFaceIds = new byte[npcCount];
            for (int i = 0; i < this.charNames.length; ++i) {
                this.charNames[i] = in.readUTF();
            }
            // charFaceIds is filled in file order and holds npcCount entries, independent of the
            // number of names.
            for (int i = 0; i < npcCount; ++i) {
                this.charFaceIds[i] = in.readByte();
            }
            for (int i = 0; i < this.charNames.length; ++i) {
                byte faceId;
                // A face byte of -1 leaves that name's faceImages slot null; any other value loads
                // charFace/char_<value>.
                if ((faceId = in.readByte()) != -1) {
                    faceImages[i] = loadImage(new StringBuffer().append("charFace/char_").append(faceId).toString());
                    // Face 7 additionally fills the single faceSpecialImage field, so a later face
                    // 7 replaces an earlier one's extra image.
                    if (faceId == 7) {
                        faceSpecialImage = loadImage("charFace/char_7_0");
                    }
                }
            }
            // Errors are swallowed, so a broken file leaves whatever was parsed before the failure
            // in the fields.
            stream.close();
            in.close();
        } catch (Exception exception) {}
    }

    // ---- 裁剪绘制：只在固定区域内绘制图像的一条 ----
    private static void drawClipped(Graphics g, Image src, int x, int y, int w, int h, int srcY, int frameHeight) {
        // Only y and h affect the drawing: the clip is a fixed 57 by 12 box at x 90, and other
        // arguments are not read.
        g.setClip(90, y, 57, 12);
        // Drawing the source h pixels above the clip shows its rows h to h+12. With y 120 and h
        // 24, the image is drawn at 96 and rows 24 to 36 appear.
        g.drawImage(src, 90, y - h, 0);
        // The clip is reset to a fixed 240 by 320 rather than to screenWidth and screenHeight.
        g.setClip(0, 0, 240, 320);
    }

    // ===========================
    // 弹出菜单与选项绘制
    // ===========================
    private void drawHud(Graphics g) {
        int i;
        // The full-screen clip comes first so that an earlier narrower clip cannot cut off the
        // popup.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // States 4 and 62 share the same boxed frame, built from a fill, light and dark edge
        // lines, and four corner images.
        if (this.state == 4 || this.state == 62) {
            // 背景、边框与四角
            fillRect(g, 69, 71, 101, 98, 219, 124, 0);
            fillRect(g, 67, 79, 1, 86, 255, 255, 255);
            fillRect(g, 171, 74, 1, 86, 255, 255, 255);
            fillRect(g, 78, 68, 89, 1, 255, 255, 255);
            fillRect(g, 73, 170, 89, 1, 255, 255, 255);
            fillRect(g, 68, 79, 2, 86, 80, 0, 0);
            fillRect(g, 169, 74, 2, 86, 80, 0, 0);
            fillRect(g, 78, 69, 89, 2, 80, 0, 0);
            fillRect(g, 73, 168, 89, 2, 80, 0, 0);
            fillRect(g, 71, 79, 1, 86, 80, 0, 0);
            fillRect(g, 167, 74, 1, 86, 80, 0, 0);
            fillRect(g, 78, 72, 89, 1, 80, 0, 0);
            fillRect(g, 73, 166, 89, 1, 80, 0, 0);
            g.drawImage(this.cornerImages[0], 67, 68, 20);
            g.drawImage(this.cornerImages[1], 166, 68, 20);
            g.drawImage(this.cornerImages[2], 67, 165, 20);
            g.drawImage(this.cornerImages[3], 161, 160, 20);
        }
        switch (this.state) {
            case 4: {
                for (i = 0; i < 4; ++i) {
                    // For row i the strip is taken from i*12 pixels down the source, so each
                    // 12-pixel band of optionImages[0] or [1] is one menu entry, placed 15 pixels
                    // apart.
                    if (i == this.menuCursor - 1) {
                        drawClipped(g, this.optionImages[1], 90, 90 + i * 15, 0, i * 12, 57, 12);
                        // The selected row also gets optionImages[2], placed at 102 plus 16 times
                        // the row.
                        g.drawImage(this.optionImages[2], 90, 102 + (i << 4), 20);
                    } else {
                        drawClipped(g, this.optionImages[0], 90, 90 + i * 15, 0, i * 12, 57, 12);
                    }
                }
                return;
            }
            case 61: {
                this.drawHelpPage(g, this.animFrame);
                return;
            }
            case 62: {
                // Row animFrame uses optionImages[4] and the others optionImages[3], 16 pixels
                // apart.
                for (i = 0; i < 4; ++i) {
                    if (i == this.animFrame) {
                        drawImageClipped(g, this.optionImages[4], 93, 90 + (i << 4), 49, 12, 93, 90 + (i << 2));
                        continue;
                    }
                    drawImageClipped(g, this.optionImages[3], 93, 90 + (i << 4), 49, 12, 93, 90 + (i << 2));
                }
                return;
            }
            case 63: {
                int n;
                int n2;
                int n5 = 22;
                int n6 = 92;
                int n7 = 211;
                int n8 = 106 - 1;
                drawFrame(g, n5, n6, n7, n8, 6, 0, 188);
                for (i = 0; i < 2; ++i) {
                    // n2 is the strip index for the row label: 0 for row 0 and 2 for row 1,
                    // skipping 1, so the source x passed is 88 on row 0 and 18 on row 1.
                    n2 = i;
                    g.drawImage(this.optionImages[5], 52, 83 + i * 29, 20);
                    for (n = 0; n < 15; ++n) {
                        g.drawImage(this.optionImages[6], 58 + (n << 3), 83 + i * 29, 20);
                    }
                    g.drawImage(this.optionImages[7], 178, 83 + i * 29, 20);
                    // The row under optionCursor uses optionImages[17] for its label, the other
                    // optionImages[13].
                    if (i == this.optionCursor) {
                        if (i == 1) {
                            n2 = i + 1;
                        }
                        drawImageClipped(g, this.optionImages[17], 88, 90 + i * 29, 35, 12, 88 - n2 * 35, 90 + i * 29);
                    } else {
                        if (i == 1) {
                            n2 = i + 1;
                        }
                        drawImageClipped(g, this.optionImages[13], 88, 90 + i * 29, 35, 12, 88 - n2 * 35, 90 + i * 29);
                    }
                    switch (i) {
                        case 0:
                        case 1: {
                            int limit = 5;
                            // Five empty marks are drawn 7 pixels apart from x 136, for example x
                            // 136, 143, 150, 157 and 164.
                            for (n = 0; n < limit; ++n) {
                                drawImageClipped(g, this.optionImages[14], 136 + n * 7, 86 + i * 29, 7 - 2, 21 - 2, 136 + n * 7 - n * 5, 86 + i * 29);
                            }
                            if (i == 0) {
                                // Row 0 draws codeTable[0] + 1 filled marks over the empty ones;
                                // when codeTable[0] is 5 the continue skips every iteration, so
                                // none are drawn.
                                limit = codeTable[i];
                                for (n = 0; n < limit + 1; ++n) {
                                    if (codeTable[i] == 5) continue;
                                    drawImageClipped(g, this.optionImages[18], 136 + n * 7, 86 + i * 29, 7 - 2, 21 - 2, 136 + n * 7 - n * 5, 86 + i * 29);
                                }
                                break;
                            }
                            // Row 1 has no such check and always draws codeTable[1] + 1 filled
                            // marks.
                            limit = codeTable[1];
                            for (n = 0; n < limit + 1; ++n) {
                                drawImageClipped(g, this.optionImages[18], 136 + n * 7, 86 + i * 29, 7 - 2, 21 - 2, 136 + n * 7 - n * 5, 86 + i * 29);
                            }
                            break;
                        }
                    }
                }
                // The pair of cursor images follows optionCursor, moving 29 pixels per row like
                // the rows themselves.
                g.drawImage(this.optionImages[8], 43, 91 + this.optionCursor * 29, 20);
                g.drawImage(this.optionImages[9], 187, 91 + this.optionCursor * 29, 20);
                g.drawImage(this.optionImages[10], 56, 84, 20);
                g.drawImage(this.optionImages[12], 59, 120, 20);
                return;
            }
            case 65: {
                int n = 22;
                int n9 = 92;
                int n10 = 211;
                int n11 = 106 - 1;
                drawFrame(g, n, n9, n10, n11, 6, 0, 188);
                TextRenderer.drawText(g, "\u662f\u5426\u8981\u56de\u5230\u4e3b\u83dc\u5355?", 35, 91, 0, 0xFFFFFF, 205, 0);
                // The prompt is drawn inside the same frame as state 63 before the yes/no choices.
                this.drawYesNo(g, 1, 0);
                return;
            }
        }
    }

    private void drawHelpPage(Graphics g, int type) {
        int n = 22;
        int n2 = 92;
        int n3 = 211;
        int n4 = 106 - 1;
        int maxPage = 0;
        drawFrame(g, n, n2, n3, n4, 20, 0, 188);
        TextRenderer.drawText(g, this.dialogLines[1], 120, 56, 1, 0xFFFFFF, this.screenWidth, 0);
        switch (type) {
            case 0:
            case 1: {
                // The page total depends on type: 0 gives 3, 1 gives 14, 2 gives 7 and 3 gives 3;
                // any other type keeps 0.
                maxPage = type == 0 ? 3 : 14;
                TextRenderer.drawText(g, this.dialogLines[2], 40, 81, 0, 0xFFFFFF, 200, 3);
                break;
            }
            case 2: {
                maxPage = 7;
                // Types 2 and 3 draw every body line, one per TextRenderer.lineHeight from y 81,
                // at x 25 or at half the screen width with anchor 1.
                for (byte b = 0; b < this.dialogLines.length - 2; ++b) {
                    TextRenderer.drawText(g, this.dialogLines[b + 2], 25, 81 + b * TextRenderer.lineHeight, 0, 0xFFFFFF, 200, 3);
                }
                break;
            }
            case 3: {
                maxPage = 3;
                for (byte b = 0; b < this.dialogLines.length - 2; ++b) {
                    TextRenderer.drawText(g, this.dialogLines[b + 2], this.screenWidth / 2, 81 + b * TextRenderer.lineHeight, 1, 0xFFFFFF, 200, 3);
                }
            }
        }
        // The indicator is one-based: toggle 0 with type 2 prints "< 1 / 7 >".
        TextRenderer.drawText(g, new StringBuffer().append("< ").append(this.toggle + 1).append(" / ").append(maxPage).append(" >").toString(), 110, 280, 1, 0xFFFFFF, 200, 0);
    }

    // ===========================
    // 帮助文本加载
    // ===========================
    private void handleTouch(int section, int topic) {
        // A collection is requested before the new text array is built, while the previous
        // dialogLines is still referenced.
        System.gc();
        // Line counts per help file: row 0 for section 1, rows 1 and 2 for sections 2 and 3,
        // indexed by topic. A topic beyond a row's length throws ArrayIndexOutOfBoundsException.
        byte[][] topicCount = new byte[][] {
                { 3, 3, 10, 8 },
                { 10, 7, 10, 5, 9, 9, 6 },
                { 8, 8, 10 }
        };
        switch (section) {
            case 1: {
                // Section 1 puts the topic first in the name, so topic 2 reads help_2_0 with 10
                // lines. The loaded lines are also printed to standard output.
                this.dialogLines = this.loadTextLines(new StringBuffer().append("help_").append(topic).append("_0").toString(), topicCount[0][topic]);
                for (int b = 0; b < this.dialogLines.length; ++b) {
                    System.out.println(this.dialogLines[b]);
                }
                return;
            }
            case 2:
            case 3: {
                // For sections 2 and 3 the name is help_<section>_<topic>, so section 3, topic 1
                // reads help_3_1 with 8 lines. Any other section leaves dialogLines unchanged.
                this.dialogLines = this.loadTextLines(new StringBuffer().append("help_").append(section).append("_").append(topic).toString(), topicCount[section - 1][topic]);
                return;
            }
        }
    }

    // ===========================
    // 应用生命周期回调
    // ===========================
    protected final void hideNotify() {
        // Skipping a second hide keeps the first saved screen from being overwritten by 999.
        if (this.screenId == 999) {
            return;
        }
        this.savedScreen = this.screenId;
        // Read before stop() so that the status from before stopping is recorded.
        this.needsRedraw = this.sound.playing;
        this.savedLevel = this.currentLevel;
        this.sound.stop();
        // 999 marks the canvas as hidden until screenId is set again.
        this.screenId = 999;
    }

    /**
     * Does nothing; the values saved by hideNotify are not used in this method.
     */
    public final void showNotify() {
    }
}
