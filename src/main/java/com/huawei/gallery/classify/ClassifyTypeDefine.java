/*
 * Defines the integer ids used to classify photos and videos: fine-grained labels, subtypes,
 * top-level types and negative status codes. It also turns those ids into localized display names.
 * Each name lookup reads a static map from an id to a string resource id and resolves it through
 * the Resources of the given Context, or of GalleryUtils.getContext() when no Context is passed.
 * getVideoLabelNameFromId tries three of these maps in order: synonym lists, then video labels,
 * then sub labels. Two static caches are filled lazily and kept across calls: a set of localized
 * names used by isNonStaticWord, and a JSON synonym table that getSynonymWord reads from an app
 * asset. getPortraitCategoryStr builds a "category_id = ... OR ..." condition string from a fixed
 * list of values.
 */
package com.huawei.gallery.classify;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.gallery3d.common.Utils;
import com.android.gallery3d.util.GalleryLog;
import com.android.gallery3d.util.GalleryUtils;
import com.huawei.gallery.util.commonutils.StringHelper;
import com.huawei.photos.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members; the private constructor below prevents instances, so every caller
 * works through the static methods and shares the same maps and caches.
 */
public class ClassifyTypeDefine {
    /**
     * Sub-label ids are declared in alphabetical order, not by value. Their values run from -2 up
     * to 536 with many gaps, so a constant's position in the file says nothing about its number.
     * When adding an id, check that the value is not already taken by another sub-label.
     */
    public static final int CLASSIFY_SUBLABEL_ABALLOP = 229;

    public static final int CLASSIFY_SUBLABEL_ACCOUNTBOOK = 180;

    public static final int CLASSIFY_SUBLABEL_AIRPLANE = 11;

    public static final int CLASSIFY_SUBLABEL_AIRTICKET = 183;

    public static final int CLASSIFY_SUBLABEL_AIR_CONDITIONER = 83;

    public static final int CLASSIFY_SUBLABEL_ALCOHOL = 61;

    public static final int CLASSIFY_SUBLABEL_AMERICANFOOTBALL = 465;

    public static final int CLASSIFY_SUBLABEL_APPLE = 92;

    public static final int CLASSIFY_SUBLABEL_APPLYLIPSTICK = 368;

    public static final int CLASSIFY_SUBLABEL_ARCHERY = 461;

    public static final int CLASSIFY_SUBLABEL_AUTOMOBILE = 12;

    public static final int CLASSIFY_SUBLABEL_AWARD = 98;

    public static final int CLASSIFY_SUBLABEL_BABYCRAWLING = 370;

    public static final int CLASSIFY_SUBLABEL_BABY_CARRIAGE = 66;

    public static final int CLASSIFY_SUBLABEL_BADMINTON = 38;

    public static final int CLASSIFY_SUBLABEL_BALANCEBEAM = 523;

    public static final int CLASSIFY_SUBLABEL_BALLET = 388;

    public static final int CLASSIFY_SUBLABEL_BALLOON = 81;

    public static final int CLASSIFY_SUBLABEL_BAMBOOFOREST = 267;

    public static final int CLASSIFY_SUBLABEL_BANANA = 29;

    public static final int CLASSIFY_SUBLABEL_BANNER = 186;

    public static final int CLASSIFY_SUBLABEL_BARBECUE = 28;

    public static final int CLASSIFY_SUBLABEL_BARBELLBENCHPRESS = 446;

    public static final int CLASSIFY_SUBLABEL_BARBELLSNATCH = 448;

    public static final int CLASSIFY_SUBLABEL_BARBIE = 289;

    public static final int CLASSIFY_SUBLABEL_BARCODE = 192;

    public static final int CLASSIFY_SUBLABEL_BARTEND = 533;

    public static final int CLASSIFY_SUBLABEL_BASEBALL = 271;

    public static final int CLASSIFY_SUBLABEL_BASKETBALL = 37;

    public static final int CLASSIFY_SUBLABEL_BATTLEROPE = 454;

    public static final int CLASSIFY_SUBLABEL_BEER = 209;

    public static final int CLASSIFY_SUBLABEL_BICYCLE = 7;

    public static final int CLASSIFY_SUBLABEL_BIKINI = 176;

    public static final int CLASSIFY_SUBLABEL_BILLIARDS = 272;

    public static final int CLASSIFY_SUBLABEL_BINOCULARS = 288;

    public static final int CLASSIFY_SUBLABEL_BIRD = 13;

    public static final int CLASSIFY_SUBLABEL_BIRDNET = 256;

    public static final int CLASSIFY_SUBLABEL_BIRTHDAY = 114;

    public static final int CLASSIFY_SUBLABEL_BIRTHDAY_CAKE = 113;

    public static final int CLASSIFY_SUBLABEL_BLACKBEAR = 148;

    public static final int CLASSIFY_SUBLABEL_BLACKBOARD = 80;

    public static final int CLASSIFY_SUBLABEL_BLOWCANDLE = 512;

    public static final int CLASSIFY_SUBLABEL_BLOWHAIR = 426;

    public static final int CLASSIFY_SUBLABEL_BLOWSUONA = 383;

    public static final int CLASSIFY_SUBLABEL_BOATING = 133;

    public static final int CLASSIFY_SUBLABEL_BOCOSTUME = 178;

    public static final int CLASSIFY_SUBLABEL_BOWL = 250;

    public static final int CLASSIFY_SUBLABEL_BOXING = 273;

    public static final int CLASSIFY_SUBLABEL_BRA = 175;

    public static final int CLASSIFY_SUBLABEL_BRACELET = 139;

    public static final int CLASSIFY_SUBLABEL_BRIDAL_VEIL = 24;

    public static final int CLASSIFY_SUBLABEL_BRIDGE = 43;

    public static final int CLASSIFY_SUBLABEL_BROWNBEAR = 147;

    public static final int CLASSIFY_SUBLABEL_BRUSHTEETH = 427;

    public static final int CLASSIFY_SUBLABEL_BSHRIMP = 225;

    public static final int CLASSIFY_SUBLABEL_BUDDHASTATUE = 170;

    public static final int CLASSIFY_SUBLABEL_BUILDING = 53;

    public static final int CLASSIFY_SUBLABEL_BULLFIGHT = 462;

    public static final int CLASSIFY_SUBLABEL_BUNS = 202;

    public static final int CLASSIFY_SUBLABEL_BURGERKING = 171;

    public static final int CLASSIFY_SUBLABEL_BUS = 8;

    public static final int CLASSIFY_SUBLABEL_BUSINESS_CARD = 108;

    public static final int CLASSIFY_SUBLABEL_BUTTERFLY = 156;

    public static final int CLASSIFY_SUBLABEL_CABBAGE = 234;

    public static final int CLASSIFY_SUBLABEL_CAKE = 30;

    public static final int CLASSIFY_SUBLABEL_CALLIGRAPHY = 165;

    public static final int CLASSIFY_SUBLABEL_CALLIGRAPHYPERFORMANCE = 407;

    public static final int CLASSIFY_SUBLABEL_CAMEL = 157;

    public static final int CLASSIFY_SUBLABEL_CAMERA = 86;

    public static final int CLASSIFY_SUBLABEL_CAMPFIRE = 418;

    public static final int CLASSIFY_SUBLABEL_CANDLE = 60;

    public static final int CLASSIFY_SUBLABEL_CARROT = 236;

    public static final int CLASSIFY_SUBLABEL_CAT = 14;

    public static final int CLASSIFY_SUBLABEL_CERTIFICATE = 185;

    public static final int CLASSIFY_SUBLABEL_CHANDELIER = 82;

    public static final int CLASSIFY_SUBLABEL_CHEONGSAM = 177;

    public static final int CLASSIFY_SUBLABEL_CHICKEN = 153;

    public static final int CLASSIFY_SUBLABEL_CHILDDRIVETOYCAR = 528;

    public static final int CLASSIFY_SUBLABEL_CHILDRIDEBALANCEBIKE = 529;

    public static final int CLASSIFY_SUBLABEL_CHINESECABBAGE = 233;

    public static final int CLASSIFY_SUBLABEL_CHRISTMAS = 115;

    public static final int CLASSIFY_SUBLABEL_CITY_OVERLOOK = 40;

    public static final int CLASSIFY_SUBLABEL_CLASSTEACH = 417;

    public static final int CLASSIFY_SUBLABEL_CLOCK = 244;

    public static final int CLASSIFY_SUBLABEL_CLOUD = 54;

    public static final int CLASSIFY_SUBLABEL_COFFEE = 94;

    public static final int CLASSIFY_SUBLABEL_COIN = 194;

    public static final int CLASSIFY_SUBLABEL_CORN = 231;

    public static final int CLASSIFY_SUBLABEL_COUCH = 17;

    /**
     * COW (302) and COWS, declared next, (159) are separate ids despite their near-identical
     * names. Code that matches either one must compare against the exact constant it means.
     */
    public static final int CLASSIFY_SUBLABEL_COW = 302;

    public static final int CLASSIFY_SUBLABEL_COWS = 159;

    public static final int CLASSIFY_SUBLABEL_CRAB = 222;

    public static final int CLASSIFY_SUBLABEL_CRAYFISH = 224;

    public static final int CLASSIFY_SUBLABEL_CUCUMBER = 232;

    public static final int CLASSIFY_SUBLABEL_DANCENATIONALSTANDARD = 389;

    public static final int CLASSIFY_SUBLABEL_DEADLIST = 447;

    public static final int CLASSIFY_SUBLABEL_DEBIT_CARD = 6;

    public static final int CLASSIFY_SUBLABEL_DEED = 179;

    public static final int CLASSIFY_SUBLABEL_DEER = 160;

    public static final int CLASSIFY_SUBLABEL_DESKTOP = 292;

    public static final int CLASSIFY_SUBLABEL_DINE_TOGETHER = 68;

    public static final int CLASSIFY_SUBLABEL_DIPLOMA = 97;

    public static final int CLASSIFY_SUBLABEL_DIVING = 274;

    public static final int CLASSIFY_SUBLABEL_DOG = 15;

    public static final int CLASSIFY_SUBLABEL_DOLPHIN = 70;

    public static final int CLASSIFY_SUBLABEL_DONGSI = 259;

    public static final int CLASSIFY_SUBLABEL_DRAGON = 142;

    public static final int CLASSIFY_SUBLABEL_DRAGONBOATRACE = 464;

    public static final int CLASSIFY_SUBLABEL_DRAWEYE = 367;

    public static final int CLASSIFY_SUBLABEL_DRAWING = 33;

    public static final int CLASSIFY_SUBLABEL_DRESS_SKIRT = 89;

    public static final int CLASSIFY_SUBLABEL_DRIVERLICENSE = 295;

    public static final int CLASSIFY_SUBLABEL_DRIVINGLICENSE = 296;

    public static final int CLASSIFY_SUBLABEL_DRUM = 167;

    public static final int CLASSIFY_SUBLABEL_DUCK = 154;

    public static final int CLASSIFY_SUBLABEL_DUMPLING = 93;

    public static final int CLASSIFY_SUBLABEL_DURIAN = 221;

    public static final int CLASSIFY_SUBLABEL_EATMARSHMALLOWS = 532;

    public static final int CLASSIFY_SUBLABEL_EGG = 212;

    public static final int CLASSIFY_SUBLABEL_EGGPLANT = 240;

    public static final int CLASSIFY_SUBLABEL_EIFFEL_TOWER = 69;

    public static final int CLASSIFY_SUBLABEL_ELECTRONIC_ENGINEERING = 87;

    public static final int CLASSIFY_SUBLABEL_ELEPHANT = 77;

    public static final int CLASSIFY_SUBLABEL_EXCAVATOR = 307;

    public static final int CLASSIFY_SUBLABEL_FANCYDIVING = 361;

    public static final int CLASSIFY_SUBLABEL_FENCING = 275;

    public static final int CLASSIFY_SUBLABEL_FERRIS_WHEEL = 104;

    public static final int CLASSIFY_SUBLABEL_FIGURESKATE = 515;

    public static final int CLASSIFY_SUBLABEL_FIREWORKS = 107;

    public static final int CLASSIFY_SUBLABEL_FISH = 16;

    public static final int CLASSIFY_SUBLABEL_FLAGRAISING = 141;

    public static final int CLASSIFY_SUBLABEL_FLAMINGOS = 152;

    public static final int CLASSIFY_SUBLABEL_FLOORLAMP = 246;

    public static final int CLASSIFY_SUBLABEL_FLOWER = 25;

    public static final int CLASSIFY_SUBLABEL_FLOWERARRANGEMENT = 411;

    public static final int CLASSIFY_SUBLABEL_FLUTE = 169;

    public static final int CLASSIFY_SUBLABEL_FOG_HAZE = 56;

    public static final int CLASSIFY_SUBLABEL_FOLIAGE = 293;

    /**
     * FOOD has the value 1, the same as CLASSIFY_TYPE_FOOD, and the same pairing holds for PEOPLE
     * (0), LANDSCAPE (2) and TEXT (3). A bare int therefore cannot show whether it is a sub-label
     * or a type; that depends on which map or field it came from.
     */
    public static final int CLASSIFY_SUBLABEL_FOOD = 1;

    public static final int CLASSIFY_SUBLABEL_FOOTBALL = 39;

    public static final int CLASSIFY_SUBLABEL_FORK = 247;

    public static final int CLASSIFY_SUBLABEL_FORM = 195;

    public static final int CLASSIFY_SUBLABEL_FORWARDLUNGE = 456;

    public static final int CLASSIFY_SUBLABEL_FOUNTAIN = 105;

    public static final int CLASSIFY_SUBLABEL_FRIES = 214;

    public static final int CLASSIFY_SUBLABEL_FU = 188;

    public static final int CLASSIFY_SUBLABEL_GAINT_PANDA = 112;

    public static final int CLASSIFY_SUBLABEL_GIRAFFE = 71;

    public static final int CLASSIFY_SUBLABEL_GLASSES = 103;

    public static final int CLASSIFY_SUBLABEL_GOOSE = 301 ;

    public static final int CLASSIFY_SUBLABEL_GRAPE = 95;

    public static final int CLASSIFY_SUBLABEL_GRASSLAND = 45;

    public static final int CLASSIFY_SUBLABEL_GREAT_WALL = 116;

    public static final int CLASSIFY_SUBLABEL_GREENPEPPER = 242;

    /**
     * GROUPPHOTO (504) and GROUP_PHOTO, declared next, (67) are two distinct ids whose names
     * differ only by an underscore. Pick the constant by the value the classifier reports, not by
     * the spelling.
     */
    public static final int CLASSIFY_SUBLABEL_GROUPPHOTO = 504;

    public static final int CLASSIFY_SUBLABEL_GROUP_PHOTO = 67;

    public static final int CLASSIFY_SUBLABEL_GROVE = 49;

    public static final int CLASSIFY_SUBLABEL_GUANGZHOU_TOWER = 118;

    public static final int CLASSIFY_SUBLABEL_GUITAR = 125;

    public static final int CLASSIFY_SUBLABEL_GUN = 88;

    public static final int CLASSIFY_SUBLABEL_HAMBURGER = 213;

    public static final int CLASSIFY_SUBLABEL_HANDBAG = 137;

    public static final int CLASSIFY_SUBLABEL_HANDOVERWINE = 534;

    public static final int CLASSIFY_SUBLABEL_HANDWASH = 431;

    public static final int CLASSIFY_SUBLABEL_HARP = 168;

    public static final int CLASSIFY_SUBLABEL_HAT = 300;

    public static final int CLASSIFY_SUBLABEL_HEATER = 201;

    public static final int CLASSIFY_SUBLABEL_HIGHJUMP = 282;

    public static final int CLASSIFY_SUBLABEL_HIPPO = 162;

    public static final int CLASSIFY_SUBLABEL_HOME_PLAN = 64;

    public static final int CLASSIFY_SUBLABEL_HOPSCOTCH = 434;

    public static final int CLASSIFY_SUBLABEL_HORSE = 161;

    public static final int CLASSIFY_SUBLABEL_HOTAIRBALLOON = 291;

    public static final int CLASSIFY_SUBLABEL_HOT_POT = 96;

    public static final int CLASSIFY_SUBLABEL_HUG = 132;

    public static final int CLASSIFY_SUBLABEL_HULAHOOP = 466;

    public static final int CLASSIFY_SUBLABEL_HURDLE = 517;

    public static final int CLASSIFY_SUBLABEL_ICEHOCKEY = 276;

    public static final int CLASSIFY_SUBLABEL_IDCARD = 4 ;

    public static final int CLASSIFY_SUBLABEL_INDOORROCKCLIMB = 460;

    /**
     * INVALID is -1, the same value as GALLERY_CLASSIFY_TYPE_UNHANDLE. A raw comparison against -1
     * matches both, so the meaning depends on which field holds the value.
     */
    public static final int CLASSIFY_SUBLABEL_INVALID = -1;

    public static final int CLASSIFY_SUBLABEL_INVOICE = 181;

    public static final int CLASSIFY_SUBLABEL_JELLYFISH = 145;

    public static final int CLASSIFY_SUBLABEL_JIEFANGBEI = 258;

    public static final int CLASSIFY_SUBLABEL_JUMP = 131;

    public static final int CLASSIFY_SUBLABEL_KARAOKE = 352;

    public static final int CLASSIFY_SUBLABEL_KART = 530;

    public static final int CLASSIFY_SUBLABEL_KFC = 172;

    public static final int CLASSIFY_SUBLABEL_KISS = 366;

    public static final int CLASSIFY_SUBLABEL_KIWI = 219;

    public static final int CLASSIFY_SUBLABEL_LADDER = 286;

    public static final int CLASSIFY_SUBLABEL_LAKE = 50;

    public static final int CLASSIFY_SUBLABEL_LANDSCAPE = 2;

    public static final int CLASSIFY_SUBLABEL_LANGQIAO = 260;

    public static final int CLASSIFY_SUBLABEL_LAPTOP = 20;

    public static final int CLASSIFY_SUBLABEL_LAYOUT = 299;

    public static final int CLASSIFY_SUBLABEL_LEOPARD = 78;

    public static final int CLASSIFY_SUBLABEL_LICENSEPLATE = 199;

    public static final int CLASSIFY_SUBLABEL_LION = 76;

    public static final int CLASSIFY_SUBLABEL_LIONDANCE = 143;

    public static final int CLASSIFY_SUBLABEL_LIPSTICK = 269;

    public static final int CLASSIFY_SUBLABEL_LIQUIDFOUNDATION = 270;

    public static final int CLASSIFY_SUBLABEL_LOBSTERS = 223;

    public static final int CLASSIFY_SUBLABEL_LONGJUMP = 283;

    public static final int CLASSIFY_SUBLABEL_LOOKBACK = 509;

    public static final int CLASSIFY_SUBLABEL_MACAURUINS = 254;

    public static final int CLASSIFY_SUBLABEL_MAHJONG = 136;

    public static final int CLASSIFY_SUBLABEL_MAKEDUMPLINGBUN = 394;

    public static final int CLASSIFY_SUBLABEL_MAKEWISH = 513;

    public static final int CLASSIFY_SUBLABEL_MANGO = 217;

    public static final int CLASSIFY_SUBLABEL_MAP = 197;

    public static final int CLASSIFY_SUBLABEL_MARRIAGECERT = 294;

    public static final int CLASSIFY_SUBLABEL_MCDONALD = 173;

    public static final int CLASSIFY_SUBLABEL_MEDAL = 65;

    public static final int CLASSIFY_SUBLABEL_MENU = 196;

    public static final int CLASSIFY_SUBLABEL_MILK = 211;

    public static final int CLASSIFY_SUBLABEL_MODEL = 58;

    public static final int CLASSIFY_SUBLABEL_MONKEY = 75;

    public static final int CLASSIFY_SUBLABEL_MOONCAKE = 206;

    public static final int CLASSIFY_SUBLABEL_MOPFLOOR = 422;

    public static final int CLASSIFY_SUBLABEL_MOUNTAIN = 52;

    public static final int CLASSIFY_SUBLABEL_MOVIETICKET = 184;

    public static final int CLASSIFY_SUBLABEL_MUSIC_SHOW = 110;

    public static final int CLASSIFY_SUBLABEL_NAIL = 124;

    public static final int CLASSIFY_SUBLABEL_NIGHT = 47;

    public static final int CLASSIFY_SUBLABEL_NOODLE = 32;

    public static final int CLASSIFY_SUBLABEL_OCEANBEACHLAKE = 308;

    public static final int CLASSIFY_SUBLABEL_OCEAN_BEACH = 42;

    public static final int CLASSIFY_SUBLABEL_OILPAINTING = 164;

    public static final int CLASSIFY_SUBLABEL_OKRA = 235;

    public static final int CLASSIFY_SUBLABEL_ONEWORDHORSE = 536;

    public static final int CLASSIFY_SUBLABEL_ONION = 230;

    public static final int CLASSIFY_SUBLABEL_OPENCLOSEJUMP = 453;

    public static final int CLASSIFY_SUBLABEL_ORIENTAL = 266;

    public static final int CLASSIFY_SUBLABEL_ORIENTAL_PEARL_TOWER = 117;

    public static final int CLASSIFY_SUBLABEL_OSTRICH = 150;

    /**
     * OTHER is -2, and so are CLASSIFY_SUBTYPE_OTHER, CLASSIFY_TYPE_OTHER and
     * GALLERY_CLASSIFY_TYPE_INVALID. All four compare equal as ints.
     */
    public static final int CLASSIFY_SUBLABEL_OTHER = -2;

    public static final int CLASSIFY_SUBLABEL_OYSTERS = 227;

    public static final int CLASSIFY_SUBLABEL_PAPERMONEY = 193;

    public static final int CLASSIFY_SUBLABEL_PARADE = 420;

    public static final int CLASSIFY_SUBLABEL_PARCHILD = 144;

    public static final int CLASSIFY_SUBLABEL_PARROT = 151;

    public static final int CLASSIFY_SUBLABEL_PART_OF_BIRD = 119;

    public static final int CLASSIFY_SUBLABEL_PASSPORT = 5;

    public static final int CLASSIFY_SUBLABEL_PAVILION = 106;

    public static final int CLASSIFY_SUBLABEL_PEACH = 218;

    public static final int CLASSIFY_SUBLABEL_PEAFOWL = 79;

    public static final int CLASSIFY_SUBLABEL_PEKINGOPERA = 393;

    public static final int CLASSIFY_SUBLABEL_PENGUIN = 72;

    public static final int CLASSIFY_SUBLABEL_PEOPLE = 0;

    public static final int CLASSIFY_SUBLABEL_PIANO = 34;

    public static final int CLASSIFY_SUBLABEL_PIG = 303;

    public static final int CLASSIFY_SUBLABEL_PINGPONG = 277;

    public static final int CLASSIFY_SUBLABEL_PIZZA = 207;

    public static final int CLASSIFY_SUBLABEL_PIZZAHUT = 174;

    public static final int CLASSIFY_SUBLABEL_PLANK = 452;

    public static final int CLASSIFY_SUBLABEL_PLATE = 249;

    public static final int CLASSIFY_SUBLABEL_PLAYACCORDION = 380;

    public static final int CLASSIFY_SUBLABEL_PLAYBLOCK = 444;

    public static final int CLASSIFY_SUBLABEL_PLAYBOWLING = 356;

    public static final int CLASSIFY_SUBLABEL_PLAYBUMPERCAR = 438;

    public static final int CLASSIFY_SUBLABEL_PLAYCARD = 353;

    public static final int CLASSIFY_SUBLABEL_PLAYCAROUSEL = 435;

    public static final int CLASSIFY_SUBLABEL_PLAYCELLO = 376;

    public static final int CLASSIFY_SUBLABEL_PLAYDRUM = 378;

    public static final int CLASSIFY_SUBLABEL_PLAYERHU = 384;

    public static final int CLASSIFY_SUBLABEL_PLAYFLUTE = 382;

    public static final int CLASSIFY_SUBLABEL_PLAYGOLF = 355;

    public static final int CLASSIFY_SUBLABEL_PLAYGUITAR = 374;

    public static final int CLASSIFY_SUBLABEL_PLAYHARP = 377;

    public static final int CLASSIFY_SUBLABEL_PLAYNUNCHAKU = 445;

    public static final int CLASSIFY_SUBLABEL_PLAYPIANO = 373;

    public static final int CLASSIFY_SUBLABEL_PLAYPIRATESHIP = 437;

    public static final int CLASSIFY_SUBLABEL_PLAYPULLEY = 359;

    public static final int CLASSIFY_SUBLABEL_PLAYRUBIKCUBE = 443;

    public static final int CLASSIFY_SUBLABEL_PLAYSEESAW = 442;

    public static final int CLASSIFY_SUBLABEL_PLAYTENNIS = 354;

    public static final int CLASSIFY_SUBLABEL_PLAYTRAMPOLINE = 433;

    public static final int CLASSIFY_SUBLABEL_PLAYVIOLIN = 375;

    public static final int CLASSIFY_SUBLABEL_PLAYZITHER = 385;

    public static final int CLASSIFY_SUBLABEL_PLIERS = 284;

    public static final int CLASSIFY_SUBLABEL_POF = 163;

    public static final int CLASSIFY_SUBLABEL_POLARBEAR = 149;

    public static final int CLASSIFY_SUBLABEL_POLEDANCE = 391;

    public static final int CLASSIFY_SUBLABEL_POMEGRANATE = 220;

    public static final int CLASSIFY_SUBLABEL_POMMELHORSE = 520;

    public static final int CLASSIFY_SUBLABEL_PORCELAIN = 57;

    public static final  int CLASSIFY_SUBLABEL_PORRIDGE = 204;

    public static final  int CLASSIFY_SUBLABEL_POTALA = 252;

    public static final int CLASSIFY_SUBLABEL_POTATO = 238;

    public static final int CLASSIFY_SUBLABEL_PPT = 63;

    public static final int CLASSIFY_SUBLABEL_PSHRIMP = 226;

    public static final int CLASSIFY_SUBLABEL_PULLUPS = 449;

    public static final int CLASSIFY_SUBLABEL_PUSHUPS = 450;

    public static final int CLASSIFY_SUBLABEL_QR = 191;

    public static final int CLASSIFY_SUBLABEL_RABBIT = 121;

    public static final int CLASSIFY_SUBLABEL_RADING = 130;

    public static final int CLASSIFY_SUBLABEL_RADISH = 237;

    public static final int CLASSIFY_SUBLABEL_RAINBOW = 59;

    public static final int CLASSIFY_SUBLABEL_READLEARN = 416;

    public static final int CLASSIFY_SUBLABEL_REDCHILI = 241;

    public static final int CLASSIFY_SUBLABEL_REDENVELOPE = 189;

    public static final int CLASSIFY_SUBLABEL_REDWINE = 210;

    public static final int CLASSIFY_SUBLABEL_REFRIGERATOR = 85;

    public static final int CLASSIFY_SUBLABEL_RHINOCEROS = 158;

    public static final  int CLASSIFY_SUBLABEL_RICE = 203;

    public static final int CLASSIFY_SUBLABEL_RIDEFERRISWHEEL = 439;

    public static final int CLASSIFY_SUBLABEL_RIDEROLLCOASTER = 436;

    public static final int CLASSIFY_SUBLABEL_RIDESCOOTER = 357;

    public static final int CLASSIFY_SUBLABEL_RIDEUNICYCLE = 358;

    public static final int CLASSIFY_SUBLABEL_RIDING = 109;

    public static final int CLASSIFY_SUBLABEL_RING = 138;

    public static final int CLASSIFY_SUBLABEL_RINGS = 521;

    public static final int CLASSIFY_SUBLABEL_RUNNING = 100;

    public static final int CLASSIFY_SUBLABEL_SAILBOAR = 111;

    public static final int CLASSIFY_SUBLABEL_SANDWICH = 215;

    public static final int CLASSIFY_SUBLABEL_SCALLOP = 228;

    public static final int CLASSIFY_SUBLABEL_SCISSORS = 285;

    public static final int CLASSIFY_SUBLABEL_SHAKEHAND = 364;

    public static final int CLASSIFY_SUBLABEL_SHANGHAIEXPO = 297;

    public static final int CLASSIFY_SUBLABEL_SHAVE = 428;

    public static final  int CLASSIFY_SUBLABEL_SHEEP = 304;

    public static final int CLASSIFY_SUBLABEL_SHIP = 9;

    public static final int CLASSIFY_SUBLABEL_SHOE = 22;

    public static final int CLASSIFY_SUBLABEL_SHORTTRACKSPEEDSKATE = 516;

    public static final int CLASSIFY_SUBLABEL_SITUPS = 451;

    public static final int CLASSIFY_SUBLABEL_SKATE = 280;

    public static final int CLASSIFY_SUBLABEL_SKATEBOARD = 360;

    public static final int CLASSIFY_SUBLABEL_SKETCH = 166;

    public static final int CLASSIFY_SUBLABEL_SKI = 281;

    public static final int CLASSIFY_SUBLABEL_SKIPMULITPLAYER = 459;

    public static final int CLASSIFY_SUBLABEL_SKY = 44;

    public static final int CLASSIFY_SUBLABEL_SLIDE = 440;

    public static final int CLASSIFY_SUBLABEL_SMARTPHONE = 19;

    public static final int CLASSIFY_SUBLABEL_SNAILS = 155;

    public static final int CLASSIFY_SUBLABEL_SNOW = 51;

    public static final int CLASSIFY_SUBLABEL_SNOWMAN = 140;

    public static final int CLASSIFY_SUBLABEL_SOPHIA = 253;

    public static final int CLASSIFY_SUBLABEL_SPANNER = 287;

    public static final  int CLASSIFY_SUBLABEL_SPOON = 248;

    public static final int CLASSIFY_SUBLABEL_SPRINGFESTIVAL = 190;

    public static final int CLASSIFY_SUBLABEL_STATUE_OF_LIBERTY = 62;

    public static final int CLASSIFY_SUBLABEL_STEAK = 216;

    public static final int CLASSIFY_SUBLABEL_STONECROP = 134;

    public static final int CLASSIFY_SUBLABEL_STREET = 46;

    public static final int CLASSIFY_SUBLABEL_STREETSIGN = 198;

    public static final int CLASSIFY_SUBLABEL_SUIT = 306;

    public static final int CLASSIFY_SUBLABEL_SUMO = 457;

    public static final int CLASSIFY_SUBLABEL_SUNRISE_SUNSET = 41;

    public static final int CLASSIFY_SUBLABEL_SUSHI = 27;

    public static final int CLASSIFY_SUBLABEL_SWEETPOTATO = 239;

    public static final int CLASSIFY_SUBLABEL_SWIMMING = 129;

    public static final int CLASSIFY_SUBLABEL_SWING = 441;

    public static final int CLASSIFY_SUBLABEL_SYMPHONYCONCERT = 387;

    public static final int CLASSIFY_SUBLABEL_SYNCHRONIZEDSWIM = 514;

    public static final int CLASSIFY_SUBLABEL_TABLELAMP = 245;

    public static final int CLASSIFY_SUBLABEL_TABLET = 200;

    public static final int CLASSIFY_SUBLABEL_TAEKWONDO = 298;

    public static final int CLASSIFY_SUBLABEL_TAICHI = 362;

    public static final int CLASSIFY_SUBLABEL_TAIPEI101 = 265;

    public static final int CLASSIFY_SUBLABEL_TELEVISION = 21;

    public static final int CLASSIFY_SUBLABEL_TEPPANYAKI = 401;

    public static final int CLASSIFY_SUBLABEL_TEXT = 3 ;

    public static final int CLASSIFY_SUBLABEL_THROWBACHELORHAT = 505;

    public static final int CLASSIFY_SUBLABEL_TIANANMEN = 255;

    public static final int CLASSIFY_SUBLABEL_TIGER = 73;

    public static final int CLASSIFY_SUBLABEL_TOAST = 205;

    public static final int CLASSIFY_SUBLABEL_TOASTING = 503;

    public static final int CLASSIFY_SUBLABEL_TOILET = 251;

    public static final int CLASSIFY_SUBLABEL_TOWER = 120;

    public static final int CLASSIFY_SUBLABEL_TOYGUN = 290;

    public static final int CLASSIFY_SUBLABEL_TOY_BLOCK = 26;

    public static final int CLASSIFY_SUBLABEL_TRAIN = 10;

    public static final int CLASSIFY_SUBLABEL_TRAINTICKET = 182;

    public static final int CLASSIFY_SUBLABEL_TREADMILL = 279;

    public static final int CLASSIFY_SUBLABEL_TRIOMPHE = 263;

    public static final int CLASSIFY_SUBLABEL_TROLLEY_CASE = 123;

    public static final int CLASSIFY_SUBLABEL_TROUSERS = 135;

    public static final int CLASSIFY_SUBLABEL_TUGOFWAR = 467;

    public static final int CLASSIFY_SUBLABEL_TURTLE = 146;

    public static final int CLASSIFY_SUBLABEL_TWISTYANGKO = 390;

    public static final int CLASSIFY_SUBLABEL_UAV = 91;

    public static final int CLASSIFY_SUBLABEL_UNDERWEAR = 305;

    public static final int CLASSIFY_SUBLABEL_UNEVENBARSHORIZONTALBARS = 522;

    public static final int CLASSIFY_SUBLABEL_UNVEIL = 507;

    public static final int CLASSIFY_SUBLABEL_VASE = 243;

    public static final  int CLASSIFY_SUBLABEL_VOLLEYBALL = 278;

    public static final int CLASSIFY_SUBLABEL_WARDROBE = 18;

    public static final int CLASSIFY_SUBLABEL_WASHFEET = 429;

    public static final int CLASSIFY_SUBLABEL_WASHHAIR = 430;

    public static final int CLASSIFY_SUBLABEL_WASHING_MACHINE = 84;

    public static final int CLASSIFY_SUBLABEL_WATCH = 102;

    public static final int CLASSIFY_SUBLABEL_WATERCUBE = 257;

    public static final int CLASSIFY_SUBLABEL_WATERFALL = 55;

    public static final int CLASSIFY_SUBLABEL_WATERMELON = 31;

    public static final int CLASSIFY_SUBLABEL_WEDDING = 35;

    public static final int CLASSIFY_SUBLABEL_WEDDINGRUNWAY = 506;

    public static final int CLASSIFY_SUBLABEL_WINDMILL = 268;

    public static final int CLASSIFY_SUBLABEL_WPLAYING_CHESS = 36;

    public static final int CLASSIFY_SUBLABEL_WRESTLING = 458;

    public static final int CLASSIFY_SUBLABEL_XI = 187;

    public static final int CLASSIFY_SUBLABEL_YANGSHI = 264;

    public static final int CLASSIFY_SUBLABEL_YEAH = 128;

    public static final  int CLASSIFY_SUBLABEL_YOGABALL = 455;

    public static final int CLASSIFY_SUBLABEL_YOYO = 526;

    public static final int CLASSIFY_SUBLABEL_YURT = 262;

    public static final int CLASSIFY_SUBLABEL_ZEBRA = 74;

    public static final int CLASSIFY_SUBLABEL_ZHONGYIN = 261;

    public static final int CLASSIFY_SUBLABEL_ZONGZI = 208;

    /**
     * Subtype ids fall between 100 and 157 and overlap sub-label values. For example, SUBTYPE_BIRD
     * is 103, the same as SUBLABEL_GLASSES. That is why subtypes are named through
     * getSubCategoryNameFromId and its own map, while labels go through getCategoryNameFromId.
     */
    public static final int CLASSIFY_SUBTYPE_AIRTRAFFIC = 101;

    public static final int CLASSIFY_SUBTYPE_APPLIANCE = 121;

    public static final int CLASSIFY_SUBTYPE_AQUATIC = 104;

    public static final int CLASSIFY_SUBTYPE_BABYSPORT = 147;

    public static final int CLASSIFY_SUBTYPE_BALLSPORT = 132;

    public static final int CLASSIFY_SUBTYPE_BILL = 111;

    public static final int CLASSIFY_SUBTYPE_BIRD = 103;

    public static final int CLASSIFY_SUBTYPE_CARD = 110;

    public static final int CLASSIFY_SUBTYPE_CASUAL = 152;

    public static final int CLASSIFY_SUBTYPE_CEREMONY = 107;

    public static final int CLASSIFY_SUBTYPE_CHESSACTIVITY = 106;

    public static final int CLASSIFY_SUBTYPE_CHINESEMUSICALINSTRUMENT = 143;

    public static final int CLASSIFY_SUBTYPE_CLEAN = 155;

    public static final int CLASSIFY_SUBTYPE_CLOTHING = 131;

    public static final int CLASSIFY_SUBTYPE_COOKING = 150;

    public static final int CLASSIFY_SUBTYPE_COSMETIC = 146;

    public static final int CLASSIFY_SUBTYPE_DANCE = 142;

    public static final int CLASSIFY_SUBTYPE_DECORATION = 118;

    public static final int CLASSIFY_SUBTYPE_DELICATESSEN = 114;

    public static final int CLASSIFY_SUBTYPE_DRINK = 115;

    public static final int CLASSIFY_SUBTYPE_EDUCATION = 153;

    public static final int CLASSIFY_SUBTYPE_EGG = 116;

    public static final int CLASSIFY_SUBTYPE_ELECTRONIC = 123;

    public static final int CLASSIFY_SUBTYPE_FITNESS = 135;

    public static final int CLASSIFY_SUBTYPE_FRUIT = 112;

    public static final int CLASSIFY_SUBTYPE_FURNITURE = 122;
    /**
     * These declarations, down to MAKEUP, are placed without blank lines between them but
     * otherwise follow the same alphabetical ordering as the rest of the subtype block.
     */
    public static final int CLASSIFY_SUBTYPE_GYMNASTICS = 157;
    public static final int CLASSIFY_SUBTYPE_JEWELRY = 130;
    public static final int CLASSIFY_SUBTYPE_JUMPEXERCISE = 138;
    public static final int CLASSIFY_SUBTYPE_LANDTRANSPORTATION = 100;
    public static final int CLASSIFY_SUBTYPE_LUGGAGE = 129;
    public static final int CLASSIFY_SUBTYPE_MAKEUP = 145;

    public static final int CLASSIFY_SUBTYPE_MAMMAL = 105;

    public static final int CLASSIFY_SUBTYPE_MANUAL = 151;

    public static final int CLASSIFY_SUBTYPE_MARTIALART = 140;

    public static final int CLASSIFY_SUBTYPE_MUSICALINSTRUMENT = 144;

    public static final int CLASSIFY_SUBTYPE_OTHER = -2;

    public static final int CLASSIFY_SUBTYPE_PAINTING = 108;

    public static final int CLASSIFY_SUBTYPE_PLAYFUN = 149;

    public static final int CLASSIFY_SUBTYPE_SEAFOOD = 117;

    public static final int CLASSIFY_SUBTYPE_SNOWSPORT = 137;

    public static final int CLASSIFY_SUBTYPE_SPORTEQUIPMENT = 136;

    public static final int CLASSIFY_SUBTYPE_TABLEWARE = 119;

    public static final int CLASSIFY_SUBTYPE_TEAMSPORT = 154;

    public static final int CLASSIFY_SUBTYPE_TEXT = 109;

    public static final int CLASSIFY_SUBTYPE_TOY = 148;

    public static final int CLASSIFY_SUBTYPE_VEGETABLE = 113;

    public static final int CLASSIFY_SUBTYPE_WASH = 156;

    public static final int CLASSIFY_SUBTYPE_WATERSPORT = 139;

    public static final int CLASSIFY_SUBTYPE_WATERTRANSPORTATION = 102;

    public static final int CLASSIFY_SUBTYPE_WESTERNINSTRUMENT = 141;

    /**
     * Type ids run from 0 to 30, plus -2 for OTHER, and they also collide with sub-label values.
     * For example, TYPE_ANIMAL is 6, the same as SUBLABEL_DEBIT_CARD, and TYPE_ACCESSORIES is 14,
     * the same as SUBLABEL_CAT.
     */
    public static final int CLASSIFY_TYPE_ACCESSORIES = 14;

    public static final int CLASSIFY_TYPE_ACTIVITIES = 5;

    public static final int CLASSIFY_TYPE_ANIMAL = 6;

    public static final int CLASSIFY_TYPE_APPAREL = 13;

    public static final int CLASSIFY_TYPE_APPLIANCE = 10;

    public static final int CLASSIFY_TYPE_ART = 11;

    public static final int CLASSIFY_TYPE_BIRTHDAY = 25;

    public static final int CLASSIFY_TYPE_BUILDING = 18;

    public static final int CLASSIFY_TYPE_DAILYLIFE = 26;

    public static final int CLASSIFY_TYPE_FACEEXPRESSION = 27;

    public static final int CLASSIFY_TYPE_FESTIVAL = 4;

    public static final int CLASSIFY_TYPE_FIGURE_ACTION = 16;

    public static final int CLASSIFY_TYPE_FOOD = 1 ;

    public static final int CLASSIFY_TYPE_GETTOGETHER = 30;

    public static final int CLASSIFY_TYPE_GRADUATION = 23;

    public static final int CLASSIFY_TYPE_HOUSEHOLD_PRODUCTS = 9;

    public static final int CLASSIFY_TYPE_LANDSCAPE = 2 ;

    public static final int CLASSIFY_TYPE_MAKEUP = 29;

    public static final int CLASSIFY_TYPE_OTHER = -2;

    public static final int CLASSIFY_TYPE_OTHERCATEGORY = 20;

    public static final int CLASSIFY_TYPE_PARENTCHILD = 22;

    public static final int CLASSIFY_TYPE_PEOPLE = 0 ;

    public static final int CLASSIFY_TYPE_PERFORMANCE = 28;

    public static final int CLASSIFY_TYPE_PLANT = 17;

    public static final int CLASSIFY_TYPE_SPORTS = 7;

    public static final int CLASSIFY_TYPE_TEXT = 3 ;

    public static final int CLASSIFY_TYPE_TOOLS = 12;

    public static final int CLASSIFY_TYPE_TOY = 15;

    public static final int CLASSIFY_TYPE_VEHICLE = 8 ;

    public static final int CLASSIFY_TYPE_WEDDING = 24;

    private static final int DOUBLE_NUM = 2;

    /**
     * The GALLERY_ and VIDEO_ codes are all negative, so none of them overlaps the non-negative
     * label, subtype or type ids. The exceptions are -1 and -2, which are shared with INVALID and
     * the OTHER constants.
     */
    public static final int GALLERY_CLASSIFY_TYPE_AESTHETIC_SUMMARY = -1000;

    public static final int GALLERY_CLASSIFY_TYPE_BACKGROUND_UNHANDLE = -3;

    public static final int GALLERY_CLASSIFY_TYPE_INVALID = -2;

    public static final int GALLERY_CLASSIFY_TYPE_PEOPLE_SEARCH = -30;

    public static final int GALLERY_CLASSIFY_TYPE_UNHANDLE = -1;

    /**
     * The three VIDEO_ codes (-10, -20, -21) and PEOPLE_SEARCH (-30) differ from each other and
     * from the other GALLERY_ codes, so each can be tested with a plain equality check.
     */
    public static final int VIDEO_NOT_ALL_PORTRAIT_ASSOCIATION = -20;

    public static final int VIDEO_NOT_ALL_PORTRAIT_ASSOCIATION_IN_TIME_STAMP = -21;

    public static final int VIDEO_PORTRAIT_ASSOCIATION = -10;

    /**
     * At 1000, this value is above the largest sub-label id (536) and the largest subtype id
     * (157), so it cannot be mistaken for any of the ids declared in this class.
     */
    public static final int CLASSIFY_SPECIAL_CARDHOLDER = 1000;

    /**
     * This list is handed out unchanged by getSortedLabel, so every caller receives this same list
     * object.
     */
    private static final List<Integer> LABEL_ID_FOR_SORTED = new ClassifyTypeDefineSortedLabels();

    /**
     * Read only by getPortraitCategoryStr. Each element becomes one "category_id = value" term, in
     * list order.
     */
    private static final List<Integer> POSSIBLE_PORTRAIT_CATEGORY_VERSIONS = new ClassifyTypeDefinePortraitCategoryVersions(10);

    /**
     * Maps a category id to a string resource id. It is read by isMainCategory and
     * getCategoryMainTagNameFromId, so both methods agree on which ids count.
     */
    private static final HashMap<Integer, Integer> CATEGORY_ID_MAP = new ClassifyTypeDefineCategoryIdMap();

    /**
     * Maps a subtype id to a string resource id. Only getSubCategoryNameFromId reads it, which
     * keeps subtype ids apart from sub-label ids that share the same numbers.
     */
    private static final HashMap<Integer, Integer> SUB_CATEGORY_ID_MAP = new ClassifyTypeDefineSubCategoryIdMap();

    /**
     * Maps a sub-label id to a string resource id. getCategoryNameFromId reads it, and
     * getVideoLabelNameFromId uses it as its last fallback.
     */
    private static final HashMap<Integer, Integer> SUB_LABEL_MAP = new ClassifyTypeDefineSubLabelMap();

    /**
     * Maps a video label id to a single string resource id. getVideoLabelNameFromId checks it only
     * after the synonym map, so an id present in both maps takes its name from the synonym list.
     */
    private static final HashMap<Integer, Integer> VIDEO_LABEL_MAP = new ClassifyTypeDefineVideoLabelMap();

    /**
     * Maps a label id to a list of string resource ids whose texts getVideoLabelNameFromId joins
     * with "|". An id with an empty list falls through to the other maps.
     */
    private static final HashMap<Integer, List<Integer>> SYNONYM_LABEL_MAP = new ClassifyTypeDefineSynonymLabelMap();

    /**
     * Its elements are passed to Resources.getString, so they are string resource ids rather than
     * label ids. They supply the localized names cached for isNonStaticWord.
     */
    private static final Set<Integer> LABEL_ID_FOR_TYPE_DIFFERENT = new ClassifyTypeDefineTypeDifferentLabels();

    /**
     * Cache of the localized texts for LABEL_ID_FOR_TYPE_DIFFERENT. It is refilled inside
     * isNonStaticWord whenever the check there finds it out of date, for example after the display
     * language changes.
     */
    private static Set<String> sLabelNamesForTypeDifferentLabel = new HashSet<>();

    /**
     * Parsed synonym table. It starts as an empty object, and getSynonymWord treats an empty
     * object as "not loaded yet".
     */
    private static JSONObject sSynonymWords = new JSONObject();

    private ClassifyTypeDefine() {}

    /**
     * Returns true only for ids that are keys of CATEGORY_ID_MAP. A true result therefore means
     * getCategoryMainTagNameFromId will resolve a resource string for that id instead of returning
     * "".
     */
    public static boolean isMainCategory(int categoryId) {
        return CATEGORY_ID_MAP.containsKey(Integer.valueOf(categoryId));
    }

    /**
     * Builds a condition that matches any of the listed category values. For example, if the list
     * held 3 and 5, the loop appends "category_id = 3". Because j = 0 is below size - 1 = 1, it
     * then appends " OR ", followed by "category_id = 5", giving "category_id = 3 OR category_id =
     * 5".
     */
    public static String getPortraitCategoryStr() {
        // The list size is only the builder's starting capacity; the builder grows as text is
        // appended, so the short capacity has no effect on the result.
        StringBuilder stringBuilder = new StringBuilder(POSSIBLE_PORTRAIT_CATEGORY_VERSIONS.size());
        int i = POSSIBLE_PORTRAIT_CATEGORY_VERSIONS.size();
        for (int j = 0; j < i; j++) {
            stringBuilder.append("category_id").append(" = ").append(POSSIBLE_PORTRAIT_CATEGORY_VERSIONS.get(j));
            // The separator goes only between terms, never after the last one. With an empty list
            // the loop does not run at all and the method returns "".
            if (j < i - 1) {
                stringBuilder.append(" OR ");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Resolves a top-level category name through CATEGORY_ID_MAP in the language of the supplied
     * Context. Ids not in the map give "" rather than null, so callers can test the result with an
     * emptiness check.
     */
    public static String getCategoryMainTagNameFromId(int categoryId, Context context) {
        Resources resources;
        // A null context is allowed; it falls back to the Resources of GalleryUtils.getContext(),
        // which is also how the single-argument overloads behave.
        if (context == null) {
            resources = GalleryUtils.getContext().getResources();
        } else {
            resources = context.getResources();
        }
        // The containsKey check comes before the map read, so an unknown id never reaches
        // getString and ends in the empty-string return below.
        if (CATEGORY_ID_MAP.containsKey(Integer.valueOf(categoryId)))
            return resources.getString(CATEGORY_ID_MAP.get(Integer.valueOf(categoryId)).intValue());

        return "";
    }

    /**
     * Shortcut for callers without a Context. Passing null makes the two-argument overload use
     * GalleryUtils.getContext()'s Resources.
     */
    public static String getCategoryNameFromId(int labelId) {
        return getCategoryNameFromId(labelId, null);
    }

    /**
     * Looks a sub-label id up in SUB_LABEL_MAP and returns its localized name, or "" when the id
     * is not a key of that map. Subtype and type ids that share a sub-label's number resolve to
     * that sub-label's name here, because this map is keyed by raw ints.
     */
    public static String getCategoryNameFromId(int labelId, Context context) {
        Resources resources;
        if (context == null) {
            resources = GalleryUtils.getContext().getResources();
        } else {
            resources = context.getResources();
        }
        // Only this branch reads a resource. Every other outcome, including the negative sentinel
        // ids if they are absent from the map, returns the empty string.
        if (SUB_LABEL_MAP.containsKey(Integer.valueOf(labelId))) {
            return resources.getString(SUB_LABEL_MAP.get(Integer.valueOf(labelId)).intValue());
        }
        return "";
    }

    /**
     * Has no Context parameter, so it always resolves through GalleryUtils.getContext(). It
     * returns "" for any id that is not a key of SUB_CATEGORY_ID_MAP.
     */
    public static String getSubCategoryNameFromId(int subCategoryId) {
        Resources resources = GalleryUtils.getContext().getResources();
        if (SUB_CATEGORY_ID_MAP.containsKey(Integer.valueOf(subCategoryId))) {
            return resources.getString(SUB_CATEGORY_ID_MAP.get(Integer.valueOf(subCategoryId)).intValue());
        }
        return "";
    }

    /**
     * Chooses a video label's display text in three steps. First it tries the synonym list in
     * SYNONYM_LABEL_MAP, then a single name in VIDEO_LABEL_MAP, and finally getCategoryNameFromId,
     * which reads SUB_LABEL_MAP. labelId must be non-null, because the last step unboxes it with
     * intValue().
     */
    public static String getVideoLabelNameFromId(Integer labelId) {
        Resources resources = GalleryUtils.getContext().getResources();
        if (SYNONYM_LABEL_MAP.containsKey(labelId)) {
            // Each synonym is appended with a leading "|". For an id whose list has two resources
            // whose texts are A and B, the builder holds "|A|B" before being passed to
            // StringHelper.trim with "|".
            StringBuilder stringBuilder = new StringBuilder();
            for (Iterator<Integer> iterator = SYNONYM_LABEL_MAP.get(labelId).iterator(); iterator.hasNext();) {
                Integer stringResId = iterator.next();
                stringBuilder.append("|").append(resources.getString(stringResId.intValue()));
            }
            // An empty synonym list leaves the builder empty, so the method skips this return and
            // tries the video label map instead of returning a bare separator result.
            if (!TextUtils.isEmpty(stringBuilder.toString()))
                return StringHelper.trim(stringBuilder.toString(), "|");
        }
        // Reached only when the id has no synonyms, or when its synonym list produced no text.
        if (VIDEO_LABEL_MAP.containsKey(labelId))
            return resources.getString(VIDEO_LABEL_MAP.get(labelId).intValue());
        // Last fallback. If the id is in none of the three maps, getCategoryNameFromId returns "",
        // so the caller gets an empty string rather than null.
        return getCategoryNameFromId(labelId.intValue());
    }

    /**
     * Tells whether content exactly equals one of the localized names built from
     * LABEL_ID_FOR_TYPE_DIFFERENT in the current resources. The comparison uses HashSet.contains,
     * so it is case-sensitive and whitespace-sensitive.
     */
    public static boolean isNonStaticWord(String content) {
        Resources resources = GalleryUtils.getContext().getResources();
        // The current translation of classify_wedding serves as a freshness marker. If the cached
        // set does not contain it, which is the case on the first call or after the language
        // changes, the set is rebuilt. If that resource is not among the set's ids, the rebuild
        // runs on every call.
        if (!sLabelNamesForTypeDifferentLabel.contains(resources.getString(R.string.classify_wedding))) {
            // Clearing first drops names from a previous language, so a word that is valid only in
            // the old locale no longer matches.
            sLabelNamesForTypeDifferentLabel.clear();
            Iterator<Integer> iterator = LABEL_ID_FOR_TYPE_DIFFERENT.iterator();
            while (iterator.hasNext()) {
                // Every element is treated as a string resource id. A value that is not a valid
                // resource id would make getString throw and stop the rebuild partway through.
                Integer stringResId = iterator.next();
                sLabelNamesForTypeDifferentLabel.add(resources.getString(stringResId.intValue()));
            }
        }
        return sLabelNamesForTypeDifferentLabel.contains(content);
    }

    /**
     * Returns the synonym entry for word from an asset JSON table, or "" when there is no context,
     * the word is empty, the word is absent or loading fails. The method is synchronized on the
     * class so that only one caller at a time can load or replace sSynonymWords.
     */
    public static synchronized String getSynonymWord(Context context, String word) {
        // Both checks come before any asset access, so a null context or an empty word returns at
        // once without loading the table.
        if (context == null || TextUtils.isEmpty(word))
            return "";
        InputStream inputStream = null;
        try {
            // The synonym table is loaded from assets on first use.
            if (sSynonymWords.length() == 0) {
                // Only this branch opens the stream. When the table is already loaded, inputStream
                // stays null until the finally block.
                inputStream = context.getAssets().open("VideoSemanticSynonymData.json");
                // The whole asset is read with a single read call into a buffer sized by
                // available(), then decoded as UTF-8.
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                String json = new String(buffer, StandardCharsets.UTF_8);
                // The field is assigned only after parsing succeeds. A JSONException leaves the
                // empty object in place, so the next call tries to load the asset again.
                sSynonymWords = new JSONObject(json);
            }
            // A word that is not a key returns "", the same result as a load failure, so callers
            // cannot tell the two cases apart.
            if (!sSynonymWords.has(word))
                return "";
            // A string value comes back as it is. An array or object value comes back as its JSON
            // text, which the caller must parse if it needs the individual entries.
            return sSynonymWords.get(word).toString();
        } catch (JSONException e) {
            GalleryLog.debug("getSynonymWord", "exception happen");
            return "";
        } catch (IOException e) {
            GalleryLog.debug("getSynonymWord", "exception happen");
            return "";
        } finally {
            // Runs on every path, including the early returns inside the try, so a stream opened
            // during loading is released even when the word is not found.
            Utils.closeSilently(inputStream);
        }
    }

    /**
     * Returns the static LABEL_ID_FOR_SORTED list itself rather than a copy. Every caller shares
     * the same list object, and the order is whatever that list holds.
     */
    public static List<Integer> getSortedLabel() {
        return LABEL_ID_FOR_SORTED;
    }
}
