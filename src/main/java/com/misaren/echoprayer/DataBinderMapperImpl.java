/*
 * Maps Android layout resource ids and root-view tags to data-binding objects for 138 layouts. A
 * caller passes a layout id to getDataBinder, which turns it into a dense internal id through
 * INTERNAL_LAYOUT_ID_LOOKUP and reads the view's tag. The internal id picks one of three switch
 * methods of up to 50 cases each, and there the tag must equal one fixed string before the
 * matching BindingImpl is built. getLayoutId works the other way, from a tag string to a resource
 * id, through a second map built only on first use. Both tables are static, filled once and only
 * read afterwards.
 */
package com.misaren.echoprayer;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cloversites.echo.R;
import com.misaren.echoprayer.databinding.ActivityMainBindingImpl;
import com.misaren.echoprayer.databinding.ControllerAnsweredLandingBindingImpl;
import com.misaren.echoprayer.databinding.ControllerComparePlansBindingImpl;
import com.misaren.echoprayer.databinding.ControllerCreateEditFeedBindingImpl;
import com.misaren.echoprayer.databinding.ControllerCreateFeedTourBindingImpl;
import com.misaren.echoprayer.databinding.ControllerCreateGroupBindingImpl;
import com.misaren.echoprayer.databinding.ControllerCreatePrayerBindingImpl;
import com.misaren.echoprayer.databinding.ControllerDesktopAppBindingImpl;
import com.misaren.echoprayer.databinding.ControllerEchoPlusUpgradeBindingImpl;
import com.misaren.echoprayer.databinding.ControllerFeedAdminListBindingImpl;
import com.misaren.echoprayer.databinding.ControllerFeedBindingImpl;
import com.misaren.echoprayer.databinding.ControllerFeedDashboardBindingImpl;
import com.misaren.echoprayer.databinding.ControllerFeedInvitationsBindingImpl;
import com.misaren.echoprayer.databinding.ControllerFeedListBindingImpl;
import com.misaren.echoprayer.databinding.ControllerFeedNotificationsBindingImpl;
import com.misaren.echoprayer.databinding.ControllerFeedRequestsBindingImpl;
import com.misaren.echoprayer.databinding.ControllerFeedSearchBindingImpl;
import com.misaren.echoprayer.databinding.ControllerFollowerListBindingImpl;
import com.misaren.echoprayer.databinding.ControllerGroupBindingImpl;
import com.misaren.echoprayer.databinding.ControllerGroupListBindingImpl;
import com.misaren.echoprayer.databinding.ControllerGroupMessagingBindingImpl;
import com.misaren.echoprayer.databinding.ControllerGuidedDetailsBindingImpl;
import com.misaren.echoprayer.databinding.ControllerGuidedPrayNowBindingImpl;
import com.misaren.echoprayer.databinding.ControllerGuidedPrayNowPageBindingImpl;
import com.misaren.echoprayer.databinding.ControllerGuidedPrayersBindingImpl;
import com.misaren.echoprayer.databinding.ControllerHomeBindingImpl;
import com.misaren.echoprayer.databinding.ControllerImageCroppingBindingImpl;
import com.misaren.echoprayer.databinding.ControllerImageViewerGalleryBindingImpl;
import com.misaren.echoprayer.databinding.ControllerLinkToOrganizationBindingImpl;
import com.misaren.echoprayer.databinding.ControllerLoginBindingImpl;
import com.misaren.echoprayer.databinding.ControllerMenuBindingImpl;
import com.misaren.echoprayer.databinding.ControllerNotificationListBindingImpl;
import com.misaren.echoprayer.databinding.ControllerNotificationListFlowBindingImpl;
import com.misaren.echoprayer.databinding.ControllerPopupAlertBindingImpl;
import com.misaren.echoprayer.databinding.ControllerPrayNowBindingImpl;
import com.misaren.echoprayer.databinding.ControllerPrayNowPageBindingImpl;
import com.misaren.echoprayer.databinding.ControllerPrayerBindingImpl;
import com.misaren.echoprayer.databinding.ControllerPrayerForSelectionBindingImpl;
import com.misaren.echoprayer.databinding.ControllerPrayerListBindingImpl;
import com.misaren.echoprayer.databinding.ControllerPrayerTimerBindingImpl;
import com.misaren.echoprayer.databinding.ControllerReminderBindingImpl;
import com.misaren.echoprayer.databinding.ControllerReminderListBindingImpl;
import com.misaren.echoprayer.databinding.ControllerSelectPrayerForPrayNowBindingImpl;
import com.misaren.echoprayer.databinding.ControllerSelectPrayerForReminderBindingImpl;
import com.misaren.echoprayer.databinding.ControllerSelectUserBindingImpl;
import com.misaren.echoprayer.databinding.ControllerSendNotificationsBindingImpl;
import com.misaren.echoprayer.databinding.ControllerSettingsBindingImpl;
import com.misaren.echoprayer.databinding.ControllerShareFeedBindingImpl;
import com.misaren.echoprayer.databinding.ControllerSharedWithBindingImpl;
import com.misaren.echoprayer.databinding.ControllerSharedWithMeBindingImpl;
import com.misaren.echoprayer.databinding.ControllerSharedWithMeDetailsBindingImpl;
import com.misaren.echoprayer.databinding.ControllerSharedWithMeItemDetailsBindingImpl;
import com.misaren.echoprayer.databinding.ControllerSharerListBindingImpl;
import com.misaren.echoprayer.databinding.ControllerStreaksBindingImpl;
import com.misaren.echoprayer.databinding.ControllerTransferOwnershipBindingImpl;
import com.misaren.echoprayer.databinding.ControllerUpgradeAppBindingImpl;
import com.misaren.echoprayer.databinding.ControllerUserBindingImpl;
import com.misaren.echoprayer.databinding.ControllerWebBindingImpl;
import com.misaren.echoprayer.databinding.OrganizationRowBindingImpl;
import com.misaren.echoprayer.databinding.PageFeaturedFeedBannerBindingImpl;
import com.misaren.echoprayer.databinding.PageFeaturedFeedIconBindingImpl;
import com.misaren.echoprayer.databinding.RowAddCommentBindingImpl;
import com.misaren.echoprayer.databinding.RowAddValueBindingImpl;
import com.misaren.echoprayer.databinding.RowAnsweredLandingBindingImpl;
import com.misaren.echoprayer.databinding.RowBannerBindingImpl;
import com.misaren.echoprayer.databinding.RowCommentLoadErrorBindingImpl;
import com.misaren.echoprayer.databinding.RowCommentsSeparatorBindingImpl;
import com.misaren.echoprayer.databinding.RowEditableDescriptionBindingImpl;
import com.misaren.echoprayer.databinding.RowEditableTitleBindingImpl;
import com.misaren.echoprayer.databinding.RowEdittextBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedAdminLargeSeparatorBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedAdminSwitchSeparatorBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedDashboardAnimatedStatLineBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedDashboardHeaderBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedDashboardStatLineBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedDashboardStatsBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedEmptyResultsBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedFeaturedBannersBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedFeaturedIconsBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedHeaderBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedImageBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedInvitationBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedNotEnoughDataBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedSearchEdittextBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedShareBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedSwitchBindingImpl;
import com.misaren.echoprayer.databinding.RowFeedTosBindingImpl;
import com.misaren.echoprayer.databinding.RowFollowerBindingImpl;
import com.misaren.echoprayer.databinding.RowGroupBindingImpl;
import com.misaren.echoprayer.databinding.RowGroupMemberBindingImpl;
import com.misaren.echoprayer.databinding.RowGroupMessageBindingImpl;
import com.misaren.echoprayer.databinding.RowGroupMessagingDividerOverMessageBindingImpl;
import com.misaren.echoprayer.databinding.RowGroupMessagingDividerOverUserInfoBindingImpl;
import com.misaren.echoprayer.databinding.RowGroupMessagingSpinnerBindingImpl;
import com.misaren.echoprayer.databinding.RowGroupOwnerBannerBindingImpl;
import com.misaren.echoprayer.databinding.RowGuidedBindingImpl;
import com.misaren.echoprayer.databinding.RowGuidedHeaderBindingImpl;
import com.misaren.echoprayer.databinding.RowLearnHowGroupsWorkBindingImpl;
import com.misaren.echoprayer.databinding.RowListHeaderBindingImpl;
import com.misaren.echoprayer.databinding.RowMemberLimitReachedBindingImpl;
import com.misaren.echoprayer.databinding.RowNavDrawerBindingImpl;
import com.misaren.echoprayer.databinding.RowNoSuggestedContactsBindingImpl;
import com.misaren.echoprayer.databinding.RowNoteFooterBindingImpl;
import com.misaren.echoprayer.databinding.RowNotificationBindingImpl;
import com.misaren.echoprayer.databinding.RowPrayNowWhitespace16dpBindingImpl;
import com.misaren.echoprayer.databinding.RowPrayerAnswerDateBindingImpl;
import com.misaren.echoprayer.databinding.RowPrayerBindingImpl;
import com.misaren.echoprayer.databinding.RowPrayerCommentBindingImpl;
import com.misaren.echoprayer.databinding.RowPrayerCommentReplyBindingImpl;
import com.misaren.echoprayer.databinding.RowPrayerDateBindingImpl;
import com.misaren.echoprayer.databinding.RowPrayerForBindingImpl;
import com.misaren.echoprayer.databinding.RowPrayerGuidedBindingImpl;
import com.misaren.echoprayer.databinding.RowPrayerImageBindingImpl;
import com.misaren.echoprayer.databinding.RowPrayerImagesBindingImpl;
import com.misaren.echoprayer.databinding.RowPrayerReminderBindingImpl;
import com.misaren.echoprayer.databinding.RowPrayerSharerBindingImpl;
import com.misaren.echoprayer.databinding.RowPreviousCommentsBindingImpl;
import com.misaren.echoprayer.databinding.RowReminderBindingImpl;
import com.misaren.echoprayer.databinding.RowRepeatTypeBindingImpl;
import com.misaren.echoprayer.databinding.RowSelectOtherOptionBindingImpl;
import com.misaren.echoprayer.databinding.RowSelectPrayerObjectBindingImpl;
import com.misaren.echoprayer.databinding.RowSelectUserBindingImpl;
import com.misaren.echoprayer.databinding.RowSendNotificationUserBindingImpl;
import com.misaren.echoprayer.databinding.RowSeparator15dpBindingImpl;
import com.misaren.echoprayer.databinding.RowSeparatorBindingImpl;
import com.misaren.echoprayer.databinding.RowSettingsBooleanValueBindingImpl;
import com.misaren.echoprayer.databinding.RowSettingsHeaderBindingImpl;
import com.misaren.echoprayer.databinding.RowSettingsLabelBindingImpl;
import com.misaren.echoprayer.databinding.RowSettingsTextValueBindingImpl;
import com.misaren.echoprayer.databinding.RowSettingsTitleOnlyBindingImpl;
import com.misaren.echoprayer.databinding.RowSharedDetailsBindingImpl;
import com.misaren.echoprayer.databinding.RowSharedWithMeBindingImpl;
import com.misaren.echoprayer.databinding.RowSharerBindingImpl;
import com.misaren.echoprayer.databinding.RowSingleLineBindingImpl;
import com.misaren.echoprayer.databinding.RowSpacerBindingImpl;
import com.misaren.echoprayer.databinding.RowSpinnerBindingImpl;
import com.misaren.echoprayer.databinding.RowSuggestedUserBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as a DataBinderMapper that answers getDataBinder for each layout listed here, returns
 * null for any other layout id, and names one dependency mapper. Instances have no fields of their
 * own; everything they consult is static, so every instance behaves the same and shares both
 * lookup tables. A layout is known to this class only when four places agree: a constant below, a
 * put into INTERNAL_LAYOUT_ID_LOOKUP, a case in the switch method for its block, and a put into
 * InnerLayoutIdLookup.sKeys. Missing any one of these makes that layout throw or come back null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal ids start at 1 rather than 0 because SparseIntArray.get returns 0 for a key it does
   * not hold, and getDataBinder treats any result not greater than 0 as an unknown layout. A
   * layout given id 0 could not be told apart from a miss and would never get a binding.
   */
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  /**
   * The ids run without gaps, 1 through 138, in the order the constants are declared. That is what
   * lets getDataBinder find the right switch method by plain division instead of storing which
   * method handles which id.
   */
  private static final int LAYOUT_CONTROLLERANSWEREDLANDING = 2;

  private static final int LAYOUT_CONTROLLERCOMPAREPLANS = 3;

  private static final int LAYOUT_CONTROLLERCREATEEDITFEED = 4;

  private static final int LAYOUT_CONTROLLERCREATEFEEDTOUR = 5;

  private static final int LAYOUT_CONTROLLERCREATEGROUP = 6;

  private static final int LAYOUT_CONTROLLERCREATEPRAYER = 7;

  private static final int LAYOUT_CONTROLLERDESKTOPAPP = 8;

  private static final int LAYOUT_CONTROLLERECHOPLUSUPGRADE = 9;

  /**
   * CONTROLLERFEED takes 10, just ahead of the controller_feed_* ids from 11 to 17. Names that
   * share a prefix still get separate ids, and each id has its own case and its own accepted tag.
   */
  private static final int LAYOUT_CONTROLLERFEED = 10;

  private static final int LAYOUT_CONTROLLERFEEDADMINLIST = 11;

  private static final int LAYOUT_CONTROLLERFEEDDASHBOARD = 12;

  private static final int LAYOUT_CONTROLLERFEEDINVITATIONS = 13;

  private static final int LAYOUT_CONTROLLERFEEDLIST = 14;

  private static final int LAYOUT_CONTROLLERFEEDNOTIFICATIONS = 15;

  private static final int LAYOUT_CONTROLLERFEEDREQUESTS = 16;

  private static final int LAYOUT_CONTROLLERFEEDSEARCH = 17;

  private static final int LAYOUT_CONTROLLERFOLLOWERLIST = 18;

  private static final int LAYOUT_CONTROLLERGROUP = 19;

  private static final int LAYOUT_CONTROLLERGROUPLIST = 20;

  private static final int LAYOUT_CONTROLLERGROUPMESSAGING = 21;

  private static final int LAYOUT_CONTROLLERGUIDEDDETAILS = 22;

  private static final int LAYOUT_CONTROLLERGUIDEDPRAYNOW = 23;

  private static final int LAYOUT_CONTROLLERGUIDEDPRAYNOWPAGE = 24;

  private static final int LAYOUT_CONTROLLERGUIDEDPRAYERS = 25;

  private static final int LAYOUT_CONTROLLERHOME = 26;

  private static final int LAYOUT_CONTROLLERIMAGECROPPING = 27;

  private static final int LAYOUT_CONTROLLERIMAGEVIEWERGALLERY = 28;

  private static final int LAYOUT_CONTROLLERLINKTOORGANIZATION = 29;

  private static final int LAYOUT_CONTROLLERLOGIN = 30;

  private static final int LAYOUT_CONTROLLERMENU = 31;

  private static final int LAYOUT_CONTROLLERNOTIFICATIONLIST = 32;

  private static final int LAYOUT_CONTROLLERNOTIFICATIONLISTFLOW = 33;

  private static final int LAYOUT_CONTROLLERPOPUPALERT = 34;

  private static final int LAYOUT_CONTROLLERPRAYNOW = 35;

  private static final int LAYOUT_CONTROLLERPRAYNOWPAGE = 36;

  private static final int LAYOUT_CONTROLLERPRAYER = 37;

  private static final int LAYOUT_CONTROLLERPRAYERFORSELECTION = 38;

  private static final int LAYOUT_CONTROLLERPRAYERLIST = 39;

  private static final int LAYOUT_CONTROLLERPRAYERTIMER = 40;

  private static final int LAYOUT_CONTROLLERREMINDER = 41;

  private static final int LAYOUT_CONTROLLERREMINDERLIST = 42;

  private static final int LAYOUT_CONTROLLERSELECTPRAYERFORPRAYNOW = 43;

  private static final int LAYOUT_CONTROLLERSELECTPRAYERFORREMINDER = 44;

  private static final int LAYOUT_CONTROLLERSELECTUSER = 45;

  private static final int LAYOUT_CONTROLLERSENDNOTIFICATIONS = 46;

  private static final int LAYOUT_CONTROLLERSETTINGS = 47;

  private static final int LAYOUT_CONTROLLERSHAREFEED = 48;

  private static final int LAYOUT_CONTROLLERSHAREDWITH = 49;

  /**
   * Id 50 is the last one in the first block: (50 - 1) / 50 = 0, so controller_shared_with_me is
   * the final case handled by internalGetViewDataBinding0.
   */
  private static final int LAYOUT_CONTROLLERSHAREDWITHME = 50;

  /**
   * Id 51 opens the second block: (51 - 1) / 50 = 1. This layout's case therefore sits at the top
   * of internalGetViewDataBinding1, even though its name continues the controller_shared_with_me
   * group that ends the first block.
   */
  private static final int LAYOUT_CONTROLLERSHAREDWITHMEDETAILS = 51;

  private static final int LAYOUT_CONTROLLERSHAREDWITHMEITEMDETAILS = 52;

  private static final int LAYOUT_CONTROLLERSHARERLIST = 53;

  private static final int LAYOUT_CONTROLLERSTREAKS = 54;

  private static final int LAYOUT_CONTROLLERTRANSFEROWNERSHIP = 55;

  private static final int LAYOUT_CONTROLLERUPGRADEAPP = 56;

  private static final int LAYOUT_CONTROLLERUSER = 57;

  /**
   * CONTROLLERWEB at 58 is the last controller_ id. The organization_, page_ and row_ ids that
   * follow are numbered in the same single sequence, and the prefix plays no part in any lookup.
   */
  private static final int LAYOUT_CONTROLLERWEB = 58;

  private static final int LAYOUT_ORGANIZATIONROW = 59;

  private static final int LAYOUT_PAGEFEATUREDFEEDBANNER = 60;

  private static final int LAYOUT_PAGEFEATUREDFEEDICON = 61;

  private static final int LAYOUT_ROWADDCOMMENT = 62;

  private static final int LAYOUT_ROWADDVALUE = 63;

  private static final int LAYOUT_ROWANSWEREDLANDING = 64;

  private static final int LAYOUT_ROWBANNER = 65;

  private static final int LAYOUT_ROWCOMMENTLOADERROR = 66;

  private static final int LAYOUT_ROWCOMMENTSSEPARATOR = 67;

  private static final int LAYOUT_ROWEDITABLEDESCRIPTION = 68;

  private static final int LAYOUT_ROWEDITABLETITLE = 69;

  private static final int LAYOUT_ROWEDITTEXT = 70;

  /**
   * ROWFEED takes 71, ahead of the row_feed_admin_* and row_feed_dashboard_* ids. The numbering
   * matches the layout names sorted as strings, with a shorter name before the longer names that
   * extend it. A new row_feed_* constant slotted into this order would push every later id up by
   * one.
   */
  private static final int LAYOUT_ROWFEED = 71;

  private static final int LAYOUT_ROWFEEDADMINLARGESEPARATOR = 72;

  private static final int LAYOUT_ROWFEEDADMINSWITCHSEPARATOR = 73;

  private static final int LAYOUT_ROWFEEDDASHBOARDANIMATEDSTATLINE = 74;

  private static final int LAYOUT_ROWFEEDDASHBOARDHEADER = 75;

  private static final int LAYOUT_ROWFEEDDASHBOARDSTATLINE = 76;

  private static final int LAYOUT_ROWFEEDDASHBOARDSTATS = 77;

  private static final int LAYOUT_ROWFEEDEMPTYRESULTS = 78;

  private static final int LAYOUT_ROWFEEDFEATUREDBANNERS = 79;

  private static final int LAYOUT_ROWFEEDFEATUREDICONS = 80;

  private static final int LAYOUT_ROWFEEDHEADER = 81;

  private static final int LAYOUT_ROWFEEDIMAGE = 82;

  private static final int LAYOUT_ROWFEEDINVITATION = 83;

  private static final int LAYOUT_ROWFEEDNOTENOUGHDATA = 84;

  private static final int LAYOUT_ROWFEEDSEARCHEDITTEXT = 85;

  private static final int LAYOUT_ROWFEEDSHARE = 86;

  private static final int LAYOUT_ROWFEEDSWITCH = 87;

  private static final int LAYOUT_ROWFEEDTOS = 88;

  private static final int LAYOUT_ROWFOLLOWER = 89;

  private static final int LAYOUT_ROWGROUP = 90;

  private static final int LAYOUT_ROWGROUPMEMBER = 91;

  private static final int LAYOUT_ROWGROUPMESSAGE = 92;

  /**
   * The two divider layouts get neighbouring ids 93 and 94. Both fall in the second block, since
   * (94 - 1) / 50 = 1, so both cases live in internalGetViewDataBinding1.
   */
  private static final int LAYOUT_ROWGROUPMESSAGINGDIVIDEROVERMESSAGE = 93;

  private static final int LAYOUT_ROWGROUPMESSAGINGDIVIDEROVERUSERINFO = 94;

  private static final int LAYOUT_ROWGROUPMESSAGINGSPINNER = 95;

  private static final int LAYOUT_ROWGROUPOWNERBANNER = 96;

  private static final int LAYOUT_ROWGUIDED = 97;

  private static final int LAYOUT_ROWGUIDEDHEADER = 98;

  private static final int LAYOUT_ROWLEARNHOWGROUPSWORK = 99;

  /**
   * Id 100 closes the second block, since (100 - 1) / 50 = 1. If an earlier insertion moved it to
   * 101, lookups would go to internalGetViewDataBinding2, which has no case for it, and
   * getDataBinder would return null for a layout it recognises.
   */
  private static final int LAYOUT_ROWLISTHEADER = 100;

  /**
   * Id 101 starts the third and last block, since (101 - 1) / 50 = 2. That block holds only 38
   * ids, 101 through 138. Ids up to 150 would still compute index 2, but 151 gives (151 - 1) / 50
   * = 3, which getDataBinder's switch has no case for.
   */
  private static final int LAYOUT_ROWMEMBERLIMITREACHED = 101;

  private static final int LAYOUT_ROWNAVDRAWER = 102;

  private static final int LAYOUT_ROWNOSUGGESTEDCONTACTS = 103;

  private static final int LAYOUT_ROWNOTEFOOTER = 104;

  private static final int LAYOUT_ROWNOTIFICATION = 105;

  private static final int LAYOUT_ROWPRAYNOWWHITESPACE16DP = 106;

  /**
   * ROWPRAYER (107) comes before ROWPRAYERANSWERDATE (108), although the imports list
   * RowPrayerAnswerDateBindingImpl first. Import order has no effect on dispatch; only these
   * values and the block they fall in do.
   */
  private static final int LAYOUT_ROWPRAYER = 107;

  private static final int LAYOUT_ROWPRAYERANSWERDATE = 108;

  private static final int LAYOUT_ROWPRAYERCOMMENT = 109;

  private static final int LAYOUT_ROWPRAYERCOMMENTREPLY = 110;

  private static final int LAYOUT_ROWPRAYERDATE = 111;

  private static final int LAYOUT_ROWPRAYERFOR = 112;

  private static final int LAYOUT_ROWPRAYERGUIDED = 113;

  private static final int LAYOUT_ROWPRAYERIMAGE = 114;

  private static final int LAYOUT_ROWPRAYERIMAGES = 115;

  private static final int LAYOUT_ROWPRAYERREMINDER = 116;

  private static final int LAYOUT_ROWPRAYERSHARER = 117;

  private static final int LAYOUT_ROWPREVIOUSCOMMENTS = 118;

  private static final int LAYOUT_ROWREMINDER = 119;

  private static final int LAYOUT_ROWREPEATTYPE = 120;

  private static final int LAYOUT_ROWSELECTOTHEROPTION = 121;

  private static final int LAYOUT_ROWSELECTPRAYEROBJECT = 122;

  private static final int LAYOUT_ROWSELECTUSER = 123;

  private static final int LAYOUT_ROWSENDNOTIFICATIONUSER = 124;

  private static final int LAYOUT_ROWSEPARATOR = 125;

  private static final int LAYOUT_ROWSEPARATOR15DP = 126;

  private static final int LAYOUT_ROWSETTINGSBOOLEANVALUE = 127;

  private static final int LAYOUT_ROWSETTINGSHEADER = 128;

  private static final int LAYOUT_ROWSETTINGSLABEL = 129;

  private static final int LAYOUT_ROWSETTINGSTEXTVALUE = 130;

  private static final int LAYOUT_ROWSETTINGSTITLEONLY = 131;

  private static final int LAYOUT_ROWSHAREDDETAILS = 132;

  private static final int LAYOUT_ROWSHAREDWITHME = 133;

  private static final int LAYOUT_ROWSHARER = 134;

  private static final int LAYOUT_ROWSINGLELINE = 135;

  private static final int LAYOUT_ROWSPACER = 136;

  private static final int LAYOUT_ROWSPINNER = 137;

  /**
   * 138 is the highest id and equals the number of layouts, which is also the initial capacity
   * passed to both lookup tables. (138 - 1) / 50 = 2 keeps it in the last method.
   */
  private static final int LAYOUT_ROWSUGGESTEDUSER = 138;

  /**
   * Keys are R.layout resource ids and values are the internal ids above. SparseIntArray keeps its
   * keys in a sorted array and finds them by binary search, with no boxing on either side. get on
   * a missing key yields 0, the "not ours" signal that getDataBinder checks for. The 138 passed in
   * sizes the backing arrays for every entry up front.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(138);

  static {
    // Runs once when the class is initialized, so the table is complete before any instance method
    // can read it. Each put pairs one layout resource id with one internal id.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    // SparseIntArray keeps its keys sorted no matter what order they are put in, so the order of
    // these puts has no effect on lookups. Only the pairing of each resource id with its constant
    // matters.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_answered_landing, LAYOUT_CONTROLLERANSWEREDLANDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_compare_plans, LAYOUT_CONTROLLERCOMPAREPLANS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_create_edit_feed, LAYOUT_CONTROLLERCREATEEDITFEED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_create_feed_tour, LAYOUT_CONTROLLERCREATEFEEDTOUR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_create_group, LAYOUT_CONTROLLERCREATEGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_create_prayer, LAYOUT_CONTROLLERCREATEPRAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_desktop_app, LAYOUT_CONTROLLERDESKTOPAPP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_echo_plus_upgrade, LAYOUT_CONTROLLERECHOPLUSUPGRADE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_feed, LAYOUT_CONTROLLERFEED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_feed_admin_list, LAYOUT_CONTROLLERFEEDADMINLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_feed_dashboard, LAYOUT_CONTROLLERFEEDDASHBOARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_feed_invitations, LAYOUT_CONTROLLERFEEDINVITATIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_feed_list, LAYOUT_CONTROLLERFEEDLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_feed_notifications, LAYOUT_CONTROLLERFEEDNOTIFICATIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_feed_requests, LAYOUT_CONTROLLERFEEDREQUESTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_feed_search, LAYOUT_CONTROLLERFEEDSEARCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_follower_list, LAYOUT_CONTROLLERFOLLOWERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_group, LAYOUT_CONTROLLERGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_group_list, LAYOUT_CONTROLLERGROUPLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_group_messaging, LAYOUT_CONTROLLERGROUPMESSAGING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_guided_details, LAYOUT_CONTROLLERGUIDEDDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_guided_pray_now, LAYOUT_CONTROLLERGUIDEDPRAYNOW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_guided_pray_now_page, LAYOUT_CONTROLLERGUIDEDPRAYNOWPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_guided_prayers, LAYOUT_CONTROLLERGUIDEDPRAYERS);
    // controller_home maps to 26, so getDataBinder sends it to the first method: (26 - 1) / 50 =
    // 0.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_home, LAYOUT_CONTROLLERHOME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_image_cropping, LAYOUT_CONTROLLERIMAGECROPPING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_image_viewer_gallery, LAYOUT_CONTROLLERIMAGEVIEWERGALLERY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_link_to_organization, LAYOUT_CONTROLLERLINKTOORGANIZATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_login, LAYOUT_CONTROLLERLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_menu, LAYOUT_CONTROLLERMENU);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_notification_list, LAYOUT_CONTROLLERNOTIFICATIONLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_notification_list_flow, LAYOUT_CONTROLLERNOTIFICATIONLISTFLOW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_popup_alert, LAYOUT_CONTROLLERPOPUPALERT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_pray_now, LAYOUT_CONTROLLERPRAYNOW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_pray_now_page, LAYOUT_CONTROLLERPRAYNOWPAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_prayer, LAYOUT_CONTROLLERPRAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_prayer_for_selection, LAYOUT_CONTROLLERPRAYERFORSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_prayer_list, LAYOUT_CONTROLLERPRAYERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_prayer_timer, LAYOUT_CONTROLLERPRAYERTIMER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_reminder, LAYOUT_CONTROLLERREMINDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_reminder_list, LAYOUT_CONTROLLERREMINDERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_select_prayer_for_pray_now, LAYOUT_CONTROLLERSELECTPRAYERFORPRAYNOW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_select_prayer_for_reminder, LAYOUT_CONTROLLERSELECTPRAYERFORREMINDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_select_user, LAYOUT_CONTROLLERSELECTUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_send_notifications, LAYOUT_CONTROLLERSENDNOTIFICATIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_settings, LAYOUT_CONTROLLERSETTINGS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_share_feed, LAYOUT_CONTROLLERSHAREFEED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_shared_with, LAYOUT_CONTROLLERSHAREDWITH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_shared_with_me, LAYOUT_CONTROLLERSHAREDWITHME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_shared_with_me_details, LAYOUT_CONTROLLERSHAREDWITHMEDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_shared_with_me_item_details, LAYOUT_CONTROLLERSHAREDWITHMEITEMDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_sharer_list, LAYOUT_CONTROLLERSHARERLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_streaks, LAYOUT_CONTROLLERSTREAKS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_transfer_ownership, LAYOUT_CONTROLLERTRANSFEROWNERSHIP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_upgrade_app, LAYOUT_CONTROLLERUPGRADEAPP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_user, LAYOUT_CONTROLLERUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.controller_web, LAYOUT_CONTROLLERWEB);
    // Layouts of every prefix (controller_, row_, page_ and organization_row) share this one
    // table. The table is keyed by resource id alone.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.organization_row, LAYOUT_ORGANIZATIONROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page_featured_feed_banner, LAYOUT_PAGEFEATUREDFEEDBANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.page_featured_feed_icon, LAYOUT_PAGEFEATUREDFEEDICON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_add_comment, LAYOUT_ROWADDCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_add_value, LAYOUT_ROWADDVALUE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_answered_landing, LAYOUT_ROWANSWEREDLANDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_banner, LAYOUT_ROWBANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_comment_load_error, LAYOUT_ROWCOMMENTLOADERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_comments_separator, LAYOUT_ROWCOMMENTSSEPARATOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_editable_description, LAYOUT_ROWEDITABLEDESCRIPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_editable_title, LAYOUT_ROWEDITABLETITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_edittext, LAYOUT_ROWEDITTEXT);
    // row_feed maps to 71, which getDataBinder routes to the second method because (71 - 1) / 50 =
    // 1.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed, LAYOUT_ROWFEED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_admin_large_separator, LAYOUT_ROWFEEDADMINLARGESEPARATOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_admin_switch_separator, LAYOUT_ROWFEEDADMINSWITCHSEPARATOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_dashboard_animated_stat_line, LAYOUT_ROWFEEDDASHBOARDANIMATEDSTATLINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_dashboard_header, LAYOUT_ROWFEEDDASHBOARDHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_dashboard_stat_line, LAYOUT_ROWFEEDDASHBOARDSTATLINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_dashboard_stats, LAYOUT_ROWFEEDDASHBOARDSTATS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_empty_results, LAYOUT_ROWFEEDEMPTYRESULTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_featured_banners, LAYOUT_ROWFEEDFEATUREDBANNERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_featured_icons, LAYOUT_ROWFEEDFEATUREDICONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_header, LAYOUT_ROWFEEDHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_image, LAYOUT_ROWFEEDIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_invitation, LAYOUT_ROWFEEDINVITATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_not_enough_data, LAYOUT_ROWFEEDNOTENOUGHDATA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_search_edittext, LAYOUT_ROWFEEDSEARCHEDITTEXT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_share, LAYOUT_ROWFEEDSHARE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_switch, LAYOUT_ROWFEEDSWITCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_feed_tos, LAYOUT_ROWFEEDTOS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_follower, LAYOUT_ROWFOLLOWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_group, LAYOUT_ROWGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_group_member, LAYOUT_ROWGROUPMEMBER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_group_message, LAYOUT_ROWGROUPMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_group_messaging_divider_over_message, LAYOUT_ROWGROUPMESSAGINGDIVIDEROVERMESSAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_group_messaging_divider_over_user_info, LAYOUT_ROWGROUPMESSAGINGDIVIDEROVERUSERINFO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_group_messaging_spinner, LAYOUT_ROWGROUPMESSAGINGSPINNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_group_owner_banner, LAYOUT_ROWGROUPOWNERBANNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_guided, LAYOUT_ROWGUIDED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_guided_header, LAYOUT_ROWGUIDEDHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_learn_how_groups_work, LAYOUT_ROWLEARNHOWGROUPSWORK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_list_header, LAYOUT_ROWLISTHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_member_limit_reached, LAYOUT_ROWMEMBERLIMITREACHED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_nav_drawer, LAYOUT_ROWNAVDRAWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_no_suggested_contacts, LAYOUT_ROWNOSUGGESTEDCONTACTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_note_footer, LAYOUT_ROWNOTEFOOTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_notification, LAYOUT_ROWNOTIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_pray_now_whitespace_16dp, LAYOUT_ROWPRAYNOWWHITESPACE16DP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_prayer, LAYOUT_ROWPRAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_prayer_answer_date, LAYOUT_ROWPRAYERANSWERDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_prayer_comment, LAYOUT_ROWPRAYERCOMMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_prayer_comment_reply, LAYOUT_ROWPRAYERCOMMENTREPLY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_prayer_date, LAYOUT_ROWPRAYERDATE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_prayer_for, LAYOUT_ROWPRAYERFOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_prayer_guided, LAYOUT_ROWPRAYERGUIDED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_prayer_image, LAYOUT_ROWPRAYERIMAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_prayer_images, LAYOUT_ROWPRAYERIMAGES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_prayer_reminder, LAYOUT_ROWPRAYERREMINDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_prayer_sharer, LAYOUT_ROWPRAYERSHARER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_previous_comments, LAYOUT_ROWPREVIOUSCOMMENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_reminder, LAYOUT_ROWREMINDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_repeat_type, LAYOUT_ROWREPEATTYPE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_select_other_option, LAYOUT_ROWSELECTOTHEROPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_select_prayer_object, LAYOUT_ROWSELECTPRAYEROBJECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_select_user, LAYOUT_ROWSELECTUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_send_notification_user, LAYOUT_ROWSENDNOTIFICATIONUSER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_separator, LAYOUT_ROWSEPARATOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_separator_15dp, LAYOUT_ROWSEPARATOR15DP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_settings_boolean_value, LAYOUT_ROWSETTINGSBOOLEANVALUE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_settings_header, LAYOUT_ROWSETTINGSHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_settings_label, LAYOUT_ROWSETTINGSLABEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_settings_text_value, LAYOUT_ROWSETTINGSTEXTVALUE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_settings_title_only, LAYOUT_ROWSETTINGSTITLEONLY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_shared_details, LAYOUT_ROWSHAREDDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_shared_with_me, LAYOUT_ROWSHAREDWITHME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_sharer, LAYOUT_ROWSHARER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_single_line, LAYOUT_ROWSINGLELINE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_spacer, LAYOUT_ROWSPACER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_spinner, LAYOUT_ROWSPINNER);
    // The last entry maps row_suggested_user to 138. The table now holds 138 keys, one per
    // constant, and within this class it is only read from here on.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_suggested_user, LAYOUT_ROWSUGGESTEDUSER);
  }

  /**
   * Builds the binding for internal ids 1 through 50. getDataBinder calls it only when (internalId
   * - 1) / 50 is 0, and passes the view's non-null tag as object. For a matching case it either
   * returns a new BindingImpl built from component and view, or throws when the tag is any value
   * other than the one string that case accepts.
   */
  private  ViewDataBinding internalGetViewDataBinding0(DataBindingComponent component,
      android.view.View view, int internalId, Object object) {
    // Every case has the same shape: compare the tag with a fixed string, construct on a match,
    // throw otherwise. No case falls through into the next, because each ends in a return or a
    // throw.
    switch(internalId) {
        // Trace for id 1: getDataBinder computes (1 - 1) / 50 = 0, calls this method, and this
        // case runs. A view tagged "layout/activity_main_0" yields a new ActivityMainBindingImpl.
        // A view tagged with anything else, such as another layout's tag, ends in the exception
        // below.
        case  LAYOUT_ACTIVITYMAIN: {
          // The string literal is the receiver of equals, so the test works for any tag object. A
          // non-String tag, such as an Integer, simply compares false and leads to the exception.
          // A null tag never reaches this point because getDataBinder rejects it first.
          if ("layout/activity_main_0".equals(object)) {
            // A new binding object is created on every call. This mapper keeps no cache, so
            // calling getDataBinder twice for the same view yields two distinct objects.
            return new ActivityMainBindingImpl(component, view);
          }
          // The message includes the received tag through string concatenation, so a wrong tag
          // appears as text in the stack trace. A mismatch is thrown rather than answered with
          // null, so the caller gets an error instead of a silent missing binding for a layout
          // this mapper recognises.
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + object);
        }
        // Id 2, and (2 - 1) / 50 = 0. component and view go to the constructor unchanged; this
        // method neither inspects nor keeps them.
        case  LAYOUT_CONTROLLERANSWEREDLANDING: {
          if ("layout/controller_answered_landing_0".equals(object)) {
            return new ControllerAnsweredLandingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_answered_landing is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERCOMPAREPLANS: {
          if ("layout/controller_compare_plans_0".equals(object)) {
            return new ControllerComparePlansBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_compare_plans is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERCREATEEDITFEED: {
          if ("layout/controller_create_edit_feed_0".equals(object)) {
            return new ControllerCreateEditFeedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_create_edit_feed is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERCREATEFEEDTOUR: {
          if ("layout/controller_create_feed_tour_0".equals(object)) {
            return new ControllerCreateFeedTourBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_create_feed_tour is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERCREATEGROUP: {
          if ("layout/controller_create_group_0".equals(object)) {
            return new ControllerCreateGroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_create_group is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERCREATEPRAYER: {
          if ("layout/controller_create_prayer_0".equals(object)) {
            return new ControllerCreatePrayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_create_prayer is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERDESKTOPAPP: {
          if ("layout/controller_desktop_app_0".equals(object)) {
            return new ControllerDesktopAppBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_desktop_app is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERECHOPLUSUPGRADE: {
          if ("layout/controller_echo_plus_upgrade_0".equals(object)) {
            return new ControllerEchoPlusUpgradeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_echo_plus_upgrade is invalid. Received: " + object);
        }
        // Id 10, and (10 - 1) / 50 = 0. The tag "layout/controller_feed_0" shares its start with
        // the controller_feed_* tags that follow, but equals compares the whole string. A view
        // tagged "layout/controller_feed_list_0" therefore does not match here and throws.
        case  LAYOUT_CONTROLLERFEED: {
          if ("layout/controller_feed_0".equals(object)) {
            return new ControllerFeedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_feed is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERFEEDADMINLIST: {
          if ("layout/controller_feed_admin_list_0".equals(object)) {
            return new ControllerFeedAdminListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_feed_admin_list is invalid. Received: " + object);
        }
        // Id 12. The row_feed_dashboard_* layouts at 74 through 77 fall in the second block, since
        // (74 - 1) / 50 = 1. A shared name does not place them near this case; only their ids
        // decide where they are handled.
        case  LAYOUT_CONTROLLERFEEDDASHBOARD: {
          if ("layout/controller_feed_dashboard_0".equals(object)) {
            return new ControllerFeedDashboardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_feed_dashboard is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERFEEDINVITATIONS: {
          if ("layout/controller_feed_invitations_0".equals(object)) {
            return new ControllerFeedInvitationsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_feed_invitations is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERFEEDLIST: {
          if ("layout/controller_feed_list_0".equals(object)) {
            return new ControllerFeedListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_feed_list is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERFEEDNOTIFICATIONS: {
          if ("layout/controller_feed_notifications_0".equals(object)) {
            return new ControllerFeedNotificationsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_feed_notifications is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERFEEDREQUESTS: {
          if ("layout/controller_feed_requests_0".equals(object)) {
            return new ControllerFeedRequestsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_feed_requests is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERFEEDSEARCH: {
          if ("layout/controller_feed_search_0".equals(object)) {
            return new ControllerFeedSearchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_feed_search is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERFOLLOWERLIST: {
          if ("layout/controller_follower_list_0".equals(object)) {
            return new ControllerFollowerListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_follower_list is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERGROUP: {
          if ("layout/controller_group_0".equals(object)) {
            return new ControllerGroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_group is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERGROUPLIST: {
          if ("layout/controller_group_list_0".equals(object)) {
            return new ControllerGroupListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_group_list is invalid. Received: " + object);
        }
        // Id 21, handled in the first block. The row_group_messaging_* layouts at 93 through 95
        // are dispatched separately, to internalGetViewDataBinding1, because (93 - 1) / 50 = 1.
        case  LAYOUT_CONTROLLERGROUPMESSAGING: {
          if ("layout/controller_group_messaging_0".equals(object)) {
            return new ControllerGroupMessagingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_group_messaging is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERGUIDEDDETAILS: {
          if ("layout/controller_guided_details_0".equals(object)) {
            return new ControllerGuidedDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_guided_details is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERGUIDEDPRAYNOW: {
          if ("layout/controller_guided_pray_now_0".equals(object)) {
            return new ControllerGuidedPrayNowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_guided_pray_now is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERGUIDEDPRAYNOWPAGE: {
          if ("layout/controller_guided_pray_now_page_0".equals(object)) {
            return new ControllerGuidedPrayNowPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_guided_pray_now_page is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERGUIDEDPRAYERS: {
          if ("layout/controller_guided_prayers_0".equals(object)) {
            return new ControllerGuidedPrayersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_guided_prayers is invalid. Received: " + object);
        }
        // Id 26, and (26 - 1) / 50 = 0. The string compared here and the key for controller_home
        // in InnerLayoutIdLookup.sKeys must stay identical. If they differ, getLayoutId resolves a
        // tag that this case would reject.
        case  LAYOUT_CONTROLLERHOME: {
          if ("layout/controller_home_0".equals(object)) {
            return new ControllerHomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_home is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERIMAGECROPPING: {
          if ("layout/controller_image_cropping_0".equals(object)) {
            return new ControllerImageCroppingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_image_cropping is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERIMAGEVIEWERGALLERY: {
          if ("layout/controller_image_viewer_gallery_0".equals(object)) {
            return new ControllerImageViewerGalleryBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_image_viewer_gallery is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERLINKTOORGANIZATION: {
          if ("layout/controller_link_to_organization_0".equals(object)) {
            return new ControllerLinkToOrganizationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_link_to_organization is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERLOGIN: {
          if ("layout/controller_login_0".equals(object)) {
            return new ControllerLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_login is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERMENU: {
          if ("layout/controller_menu_0".equals(object)) {
            return new ControllerMenuBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_menu is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERNOTIFICATIONLIST: {
          if ("layout/controller_notification_list_0".equals(object)) {
            return new ControllerNotificationListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_notification_list is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERNOTIFICATIONLISTFLOW: {
          if ("layout/controller_notification_list_flow_0".equals(object)) {
            return new ControllerNotificationListFlowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_notification_list_flow is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERPOPUPALERT: {
          if ("layout/controller_popup_alert_0".equals(object)) {
            return new ControllerPopupAlertBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_popup_alert is invalid. Received: " + object);
        }
        // controller_pray_now (35) and controller_pray_now_page (36) are separate cases with
        // separate binding classes. A page view passed with id 35 carries the _page tag, fails
        // this equals and throws, rather than being bound as the other layout.
        case  LAYOUT_CONTROLLERPRAYNOW: {
          if ("layout/controller_pray_now_0".equals(object)) {
            return new ControllerPrayNowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_pray_now is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERPRAYNOWPAGE: {
          if ("layout/controller_pray_now_page_0".equals(object)) {
            return new ControllerPrayNowPageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_pray_now_page is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERPRAYER: {
          if ("layout/controller_prayer_0".equals(object)) {
            return new ControllerPrayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_prayer is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERPRAYERFORSELECTION: {
          if ("layout/controller_prayer_for_selection_0".equals(object)) {
            return new ControllerPrayerForSelectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_prayer_for_selection is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERPRAYERLIST: {
          if ("layout/controller_prayer_list_0".equals(object)) {
            return new ControllerPrayerListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_prayer_list is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERPRAYERTIMER: {
          if ("layout/controller_prayer_timer_0".equals(object)) {
            return new ControllerPrayerTimerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_prayer_timer is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERREMINDER: {
          if ("layout/controller_reminder_0".equals(object)) {
            return new ControllerReminderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_reminder is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERREMINDERLIST: {
          if ("layout/controller_reminder_list_0".equals(object)) {
            return new ControllerReminderListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_reminder_list is invalid. Received: " + object);
        }
        // Ids 43 and 44 differ only in the last word of their names. Both are in the first block,
        // since (44 - 1) / 50 = 0, and each case accepts only its own tag.
        case  LAYOUT_CONTROLLERSELECTPRAYERFORPRAYNOW: {
          if ("layout/controller_select_prayer_for_pray_now_0".equals(object)) {
            return new ControllerSelectPrayerForPrayNowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_select_prayer_for_pray_now is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERSELECTPRAYERFORREMINDER: {
          if ("layout/controller_select_prayer_for_reminder_0".equals(object)) {
            return new ControllerSelectPrayerForReminderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_select_prayer_for_reminder is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERSELECTUSER: {
          if ("layout/controller_select_user_0".equals(object)) {
            return new ControllerSelectUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_select_user is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERSENDNOTIFICATIONS: {
          if ("layout/controller_send_notifications_0".equals(object)) {
            return new ControllerSendNotificationsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_send_notifications is invalid. Received: " + object);
        }
        // Id 47 stays in the first block because (47 - 1) / 50 = 0. The row_settings_* layouts,
        // ids 127 through 131, are handled in the third block, since (127 - 1) / 50 = 2.
        case  LAYOUT_CONTROLLERSETTINGS: {
          if ("layout/controller_settings_0".equals(object)) {
            return new ControllerSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_settings is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERSHAREFEED: {
          if ("layout/controller_share_feed_0".equals(object)) {
            return new ControllerShareFeedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_share_feed is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERSHAREDWITH: {
          if ("layout/controller_shared_with_0".equals(object)) {
            return new ControllerSharedWithBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_shared_with is invalid. Received: " + object);
        }
        // Id 50 is the last case in this method, since (50 - 1) / 50 = 0. The next layout,
        // controller_shared_with_me_details at 51, is handled by internalGetViewDataBinding1.
        case  LAYOUT_CONTROLLERSHAREDWITHME: {
          if ("layout/controller_shared_with_me_0".equals(object)) {
            return new ControllerSharedWithMeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_shared_with_me is invalid. Received: " + object);
        }
    }
    // Reached only when internalId matches none of the 50 cases. getDataBinder's block arithmetic
    // sends only ids 1 through 50 here, and each of those has a case.
    return null;
  }

  /**
   * Same contract as internalGetViewDataBinding0, for internal ids 51 through 100. getDataBinder
   * reaches it when (internalId - 1) / 50 is 1.
   */
  private  ViewDataBinding internalGetViewDataBinding1(DataBindingComponent component,
      android.view.View view, int internalId, Object object) {
    switch(internalId) {
        // Id 51, and (51 - 1) / 50 = 1. Its tag extends controller_shared_with_me's tag from the
        // first block, yet the two never collide because each case compares the full string.
        case  LAYOUT_CONTROLLERSHAREDWITHMEDETAILS: {
          if ("layout/controller_shared_with_me_details_0".equals(object)) {
            return new ControllerSharedWithMeDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_shared_with_me_details is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERSHAREDWITHMEITEMDETAILS: {
          if ("layout/controller_shared_with_me_item_details_0".equals(object)) {
            return new ControllerSharedWithMeItemDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_shared_with_me_item_details is invalid. Received: " + object);
        }
        // Id 53, and (53 - 1) / 50 = 1. row_sharer (134) and row_prayer_sharer (117) are separate
        // layouts with ids in the third block and their own cases there.
        case  LAYOUT_CONTROLLERSHARERLIST: {
          if ("layout/controller_sharer_list_0".equals(object)) {
            return new ControllerSharerListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_sharer_list is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERSTREAKS: {
          if ("layout/controller_streaks_0".equals(object)) {
            return new ControllerStreaksBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_streaks is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERTRANSFEROWNERSHIP: {
          if ("layout/controller_transfer_ownership_0".equals(object)) {
            return new ControllerTransferOwnershipBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_transfer_ownership is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERUPGRADEAPP: {
          if ("layout/controller_upgrade_app_0".equals(object)) {
            return new ControllerUpgradeAppBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_upgrade_app is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERUSER: {
          if ("layout/controller_user_0".equals(object)) {
            return new ControllerUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_user is invalid. Received: " + object);
        }
        case  LAYOUT_CONTROLLERWEB: {
          if ("layout/controller_web_0".equals(object)) {
            return new ControllerWebBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for controller_web is invalid. Received: " + object);
        }
        // Id 59, and (59 - 1) / 50 = 1. organization_row is the only name here that does not start
        // with controller_, page_ or row_; it goes through the same tag check as all the others.
        case  LAYOUT_ORGANIZATIONROW: {
          if ("layout/organization_row_0".equals(object)) {
            return new OrganizationRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for organization_row is invalid. Received: " + object);
        }
        case  LAYOUT_PAGEFEATUREDFEEDBANNER: {
          if ("layout/page_featured_feed_banner_0".equals(object)) {
            return new PageFeaturedFeedBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for page_featured_feed_banner is invalid. Received: " + object);
        }
        case  LAYOUT_PAGEFEATUREDFEEDICON: {
          if ("layout/page_featured_feed_icon_0".equals(object)) {
            return new PageFeaturedFeedIconBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for page_featured_feed_icon is invalid. Received: " + object);
        }
        // Id 62, and (62 - 1) / 50 = 1. IllegalArgumentException is unchecked, so callers need no
        // throws clause, and a wrong tag surfaces at the moment of binding.
        case  LAYOUT_ROWADDCOMMENT: {
          if ("layout/row_add_comment_0".equals(object)) {
            return new RowAddCommentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_add_comment is invalid. Received: " + object);
        }
        case  LAYOUT_ROWADDVALUE: {
          if ("layout/row_add_value_0".equals(object)) {
            return new RowAddValueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_add_value is invalid. Received: " + object);
        }
        case  LAYOUT_ROWANSWEREDLANDING: {
          if ("layout/row_answered_landing_0".equals(object)) {
            return new RowAnsweredLandingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_answered_landing is invalid. Received: " + object);
        }
        case  LAYOUT_ROWBANNER: {
          if ("layout/row_banner_0".equals(object)) {
            return new RowBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_banner is invalid. Received: " + object);
        }
        case  LAYOUT_ROWCOMMENTLOADERROR: {
          if ("layout/row_comment_load_error_0".equals(object)) {
            return new RowCommentLoadErrorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_comment_load_error is invalid. Received: " + object);
        }
        case  LAYOUT_ROWCOMMENTSSEPARATOR: {
          if ("layout/row_comments_separator_0".equals(object)) {
            return new RowCommentsSeparatorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_comments_separator is invalid. Received: " + object);
        }
        case  LAYOUT_ROWEDITABLEDESCRIPTION: {
          if ("layout/row_editable_description_0".equals(object)) {
            return new RowEditableDescriptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_editable_description is invalid. Received: " + object);
        }
        case  LAYOUT_ROWEDITABLETITLE: {
          if ("layout/row_editable_title_0".equals(object)) {
            return new RowEditableTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_editable_title is invalid. Received: " + object);
        }
        case  LAYOUT_ROWEDITTEXT: {
          if ("layout/row_edittext_0".equals(object)) {
            return new RowEdittextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_edittext is invalid. Received: " + object);
        }
        // Id 71, and (71 - 1) / 50 = 1. row_feed's tag is checked in full, so a row_feed_image
        // view (id 82) passed in with id 71 throws here instead of being bound as a plain feed
        // row.
        case  LAYOUT_ROWFEED: {
          if ("layout/row_feed_0".equals(object)) {
            return new RowFeedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed is invalid. Received: " + object);
        }
        case  LAYOUT_ROWFEEDADMINLARGESEPARATOR: {
          if ("layout/row_feed_admin_large_separator_0".equals(object)) {
            return new RowFeedAdminLargeSeparatorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_admin_large_separator is invalid. Received: " + object);
        }
        case  LAYOUT_ROWFEEDADMINSWITCHSEPARATOR: {
          if ("layout/row_feed_admin_switch_separator_0".equals(object)) {
            return new RowFeedAdminSwitchSeparatorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_admin_switch_separator is invalid. Received: " + object);
        }
        // row_feed_dashboard_animated_stat_line (74) and row_feed_dashboard_stat_line (76) have
        // distinct binding classes and distinct tags. One cannot stand in for the other, even
        // though their names differ by a single word.
        case  LAYOUT_ROWFEEDDASHBOARDANIMATEDSTATLINE: {
          if ("layout/row_feed_dashboard_animated_stat_line_0".equals(object)) {
            return new RowFeedDashboardAnimatedStatLineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_dashboard_animated_stat_line is invalid. Received: " + object);
        }
        case  LAYOUT_ROWFEEDDASHBOARDHEADER: {
          if ("layout/row_feed_dashboard_header_0".equals(object)) {
            return new RowFeedDashboardHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_dashboard_header is invalid. Received: " + object);
        }
        case  LAYOUT_ROWFEEDDASHBOARDSTATLINE: {
          if ("layout/row_feed_dashboard_stat_line_0".equals(object)) {
            return new RowFeedDashboardStatLineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_dashboard_stat_line is invalid. Received: " + object);
        }
        case  LAYOUT_ROWFEEDDASHBOARDSTATS: {
          if ("layout/row_feed_dashboard_stats_0".equals(object)) {
            return new RowFeedDashboardStatsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_dashboard_stats is invalid. Received: " + object);
        }
        // Id 78, and (78 - 1) / 50 = 1. It gets its own case and tag like any other row.
        case  LAYOUT_ROWFEEDEMPTYRESULTS: {
          if ("layout/row_feed_empty_results_0".equals(object)) {
            return new RowFeedEmptyResultsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_empty_results is invalid. Received: " + object);
        }
        case  LAYOUT_ROWFEEDFEATUREDBANNERS: {
          if ("layout/row_feed_featured_banners_0".equals(object)) {
            return new RowFeedFeaturedBannersBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_featured_banners is invalid. Received: " + object);
        }
        case  LAYOUT_ROWFEEDFEATUREDICONS: {
          if ("layout/row_feed_featured_icons_0".equals(object)) {
            return new RowFeedFeaturedIconsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_featured_icons is invalid. Received: " + object);
        }
        case  LAYOUT_ROWFEEDHEADER: {
          if ("layout/row_feed_header_0".equals(object)) {
            return new RowFeedHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_header is invalid. Received: " + object);
        }
        case  LAYOUT_ROWFEEDIMAGE: {
          if ("layout/row_feed_image_0".equals(object)) {
            return new RowFeedImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_image is invalid. Received: " + object);
        }
        case  LAYOUT_ROWFEEDINVITATION: {
          if ("layout/row_feed_invitation_0".equals(object)) {
            return new RowFeedInvitationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_invitation is invalid. Received: " + object);
        }
        case  LAYOUT_ROWFEEDNOTENOUGHDATA: {
          if ("layout/row_feed_not_enough_data_0".equals(object)) {
            return new RowFeedNotEnoughDataBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_not_enough_data is invalid. Received: " + object);
        }
        // Id 85, and (85 - 1) / 50 = 1. The tag spells "edittext" as one word, as does
        // row_edittext at 70. Each string must match its view's tag character for character.
        case  LAYOUT_ROWFEEDSEARCHEDITTEXT: {
          if ("layout/row_feed_search_edittext_0".equals(object)) {
            return new RowFeedSearchEdittextBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_search_edittext is invalid. Received: " + object);
        }
        case  LAYOUT_ROWFEEDSHARE: {
          if ("layout/row_feed_share_0".equals(object)) {
            return new RowFeedShareBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_share is invalid. Received: " + object);
        }
        case  LAYOUT_ROWFEEDSWITCH: {
          if ("layout/row_feed_switch_0".equals(object)) {
            return new RowFeedSwitchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_switch is invalid. Received: " + object);
        }
        case  LAYOUT_ROWFEEDTOS: {
          if ("layout/row_feed_tos_0".equals(object)) {
            return new RowFeedTosBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_feed_tos is invalid. Received: " + object);
        }
        case  LAYOUT_ROWFOLLOWER: {
          if ("layout/row_follower_0".equals(object)) {
            return new RowFollowerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_follower is invalid. Received: " + object);
        }
        // row_group (90) and row_group_member (91) both sit in this method. A member row's tag
        // contains row_group_ but is longer than "layout/row_group_0", so equals fails and that
        // view is never bound as a plain group row.
        case  LAYOUT_ROWGROUP: {
          if ("layout/row_group_0".equals(object)) {
            return new RowGroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_group is invalid. Received: " + object);
        }
        case  LAYOUT_ROWGROUPMEMBER: {
          if ("layout/row_group_member_0".equals(object)) {
            return new RowGroupMemberBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_group_member is invalid. Received: " + object);
        }
        case  LAYOUT_ROWGROUPMESSAGE: {
          if ("layout/row_group_message_0".equals(object)) {
            return new RowGroupMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_group_message is invalid. Received: " + object);
        }
        case  LAYOUT_ROWGROUPMESSAGINGDIVIDEROVERMESSAGE: {
          if ("layout/row_group_messaging_divider_over_message_0".equals(object)) {
            return new RowGroupMessagingDividerOverMessageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_group_messaging_divider_over_message is invalid. Received: " + object);
        }
        case  LAYOUT_ROWGROUPMESSAGINGDIVIDEROVERUSERINFO: {
          if ("layout/row_group_messaging_divider_over_user_info_0".equals(object)) {
            return new RowGroupMessagingDividerOverUserInfoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_group_messaging_divider_over_user_info is invalid. Received: " + object);
        }
        // row_group_messaging_spinner (95) here and row_spinner (137) in the third block are
        // separate layouts. Each resolves through its own resource id, so the shared word does not
        // route them together.
        case  LAYOUT_ROWGROUPMESSAGINGSPINNER: {
          if ("layout/row_group_messaging_spinner_0".equals(object)) {
            return new RowGroupMessagingSpinnerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_group_messaging_spinner is invalid. Received: " + object);
        }
        case  LAYOUT_ROWGROUPOWNERBANNER: {
          if ("layout/row_group_owner_banner_0".equals(object)) {
            return new RowGroupOwnerBannerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_group_owner_banner is invalid. Received: " + object);
        }
        case  LAYOUT_ROWGUIDED: {
          if ("layout/row_guided_0".equals(object)) {
            return new RowGuidedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_guided is invalid. Received: " + object);
        }
        case  LAYOUT_ROWGUIDEDHEADER: {
          if ("layout/row_guided_header_0".equals(object)) {
            return new RowGuidedHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_guided_header is invalid. Received: " + object);
        }
        case  LAYOUT_ROWLEARNHOWGROUPSWORK: {
          if ("layout/row_learn_how_groups_work_0".equals(object)) {
            return new RowLearnHowGroupsWorkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_learn_how_groups_work is invalid. Received: " + object);
        }
        // Id 100 is the last case in this method, since (100 - 1) / 50 = 1. One id higher would
        // compute index 2 and go to internalGetViewDataBinding2.
        case  LAYOUT_ROWLISTHEADER: {
          if ("layout/row_list_header_0".equals(object)) {
            return new RowListHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_list_header is invalid. Received: " + object);
        }
    }
    // As in the first block, this null comes back only for an internalId outside 51 through 100.
    // getDataBinder's division never produces such an id for this method.
    return null;
  }

  /**
   * Handles internal ids 101 through 138, the 38 layouts after the second block, reached when
   * (internalId - 1) / 50 is 2. Ids 139 through 150 would also land here and, having no case,
   * would return null.
   */
  private  ViewDataBinding internalGetViewDataBinding2(DataBindingComponent component,
      android.view.View view, int internalId, Object object) {
    switch(internalId) {
        // Id 101, and (101 - 1) / 50 = 2, so row_member_limit_reached is the first case of the
        // last block.
        case  LAYOUT_ROWMEMBERLIMITREACHED: {
          if ("layout/row_member_limit_reached_0".equals(object)) {
            return new RowMemberLimitReachedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_member_limit_reached is invalid. Received: " + object);
        }
        case  LAYOUT_ROWNAVDRAWER: {
          if ("layout/row_nav_drawer_0".equals(object)) {
            return new RowNavDrawerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_nav_drawer is invalid. Received: " + object);
        }
        case  LAYOUT_ROWNOSUGGESTEDCONTACTS: {
          if ("layout/row_no_suggested_contacts_0".equals(object)) {
            return new RowNoSuggestedContactsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_no_suggested_contacts is invalid. Received: " + object);
        }
        case  LAYOUT_ROWNOTEFOOTER: {
          if ("layout/row_note_footer_0".equals(object)) {
            return new RowNoteFooterBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_note_footer is invalid. Received: " + object);
        }
        case  LAYOUT_ROWNOTIFICATION: {
          if ("layout/row_notification_0".equals(object)) {
            return new RowNotificationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_notification is invalid. Received: " + object);
        }
        // Id 106. "16dp" is part of the layout name, so it appears in both the class name and the
        // tag string and must match exactly.
        case  LAYOUT_ROWPRAYNOWWHITESPACE16DP: {
          if ("layout/row_pray_now_whitespace_16dp_0".equals(object)) {
            return new RowPrayNowWhitespace16dpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_pray_now_whitespace_16dp is invalid. Received: " + object);
        }
        case  LAYOUT_ROWPRAYER: {
          if ("layout/row_prayer_0".equals(object)) {
            return new RowPrayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_prayer is invalid. Received: " + object);
        }
        case  LAYOUT_ROWPRAYERANSWERDATE: {
          if ("layout/row_prayer_answer_date_0".equals(object)) {
            return new RowPrayerAnswerDateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_prayer_answer_date is invalid. Received: " + object);
        }
        // row_prayer_comment (109) and row_prayer_comment_reply (110) are both here, since (110 -
        // 1) / 50 = 2. A reply view checked under id 109 fails equals on its longer tag and
        // throws.
        case  LAYOUT_ROWPRAYERCOMMENT: {
          if ("layout/row_prayer_comment_0".equals(object)) {
            return new RowPrayerCommentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_prayer_comment is invalid. Received: " + object);
        }
        case  LAYOUT_ROWPRAYERCOMMENTREPLY: {
          if ("layout/row_prayer_comment_reply_0".equals(object)) {
            return new RowPrayerCommentReplyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_prayer_comment_reply is invalid. Received: " + object);
        }
        case  LAYOUT_ROWPRAYERDATE: {
          if ("layout/row_prayer_date_0".equals(object)) {
            return new RowPrayerDateBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_prayer_date is invalid. Received: " + object);
        }
        case  LAYOUT_ROWPRAYERFOR: {
          if ("layout/row_prayer_for_0".equals(object)) {
            return new RowPrayerForBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_prayer_for is invalid. Received: " + object);
        }
        // row_prayer_guided (113) and row_guided (97) are separate layouts in different blocks:
        // (97 - 1) / 50 = 1 sends the latter to internalGetViewDataBinding1.
        case  LAYOUT_ROWPRAYERGUIDED: {
          if ("layout/row_prayer_guided_0".equals(object)) {
            return new RowPrayerGuidedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_prayer_guided is invalid. Received: " + object);
        }
        case  LAYOUT_ROWPRAYERIMAGE: {
          if ("layout/row_prayer_image_0".equals(object)) {
            return new RowPrayerImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_prayer_image is invalid. Received: " + object);
        }
        case  LAYOUT_ROWPRAYERIMAGES: {
          if ("layout/row_prayer_images_0".equals(object)) {
            return new RowPrayerImagesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_prayer_images is invalid. Received: " + object);
        }
        case  LAYOUT_ROWPRAYERREMINDER: {
          if ("layout/row_prayer_reminder_0".equals(object)) {
            return new RowPrayerReminderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_prayer_reminder is invalid. Received: " + object);
        }
        case  LAYOUT_ROWPRAYERSHARER: {
          if ("layout/row_prayer_sharer_0".equals(object)) {
            return new RowPrayerSharerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_prayer_sharer is invalid. Received: " + object);
        }
        case  LAYOUT_ROWPREVIOUSCOMMENTS: {
          if ("layout/row_previous_comments_0".equals(object)) {
            return new RowPreviousCommentsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_previous_comments is invalid. Received: " + object);
        }
        case  LAYOUT_ROWREMINDER: {
          if ("layout/row_reminder_0".equals(object)) {
            return new RowReminderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_reminder is invalid. Received: " + object);
        }
        case  LAYOUT_ROWREPEATTYPE: {
          if ("layout/row_repeat_type_0".equals(object)) {
            return new RowRepeatTypeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_repeat_type is invalid. Received: " + object);
        }
        case  LAYOUT_ROWSELECTOTHEROPTION: {
          if ("layout/row_select_other_option_0".equals(object)) {
            return new RowSelectOtherOptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_select_other_option is invalid. Received: " + object);
        }
        case  LAYOUT_ROWSELECTPRAYEROBJECT: {
          if ("layout/row_select_prayer_object_0".equals(object)) {
            return new RowSelectPrayerObjectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_select_prayer_object is invalid. Received: " + object);
        }
        case  LAYOUT_ROWSELECTUSER: {
          if ("layout/row_select_user_0".equals(object)) {
            return new RowSelectUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_select_user is invalid. Received: " + object);
        }
        case  LAYOUT_ROWSENDNOTIFICATIONUSER: {
          if ("layout/row_send_notification_user_0".equals(object)) {
            return new RowSendNotificationUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_send_notification_user is invalid. Received: " + object);
        }
        // row_separator (125) and row_separator_15dp (126) look alike. A view from the 15dp layout
        // checked under id 125 carries "layout/row_separator_15dp_0", fails equals here and
        // throws.
        case  LAYOUT_ROWSEPARATOR: {
          if ("layout/row_separator_0".equals(object)) {
            return new RowSeparatorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_separator is invalid. Received: " + object);
        }
        case  LAYOUT_ROWSEPARATOR15DP: {
          if ("layout/row_separator_15dp_0".equals(object)) {
            return new RowSeparator15dpBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_separator_15dp is invalid. Received: " + object);
        }
        // Id 127, and (127 - 1) / 50 = 2. This starts the five row_settings_* cases, 127 through
        // 131, all in this method.
        case  LAYOUT_ROWSETTINGSBOOLEANVALUE: {
          if ("layout/row_settings_boolean_value_0".equals(object)) {
            return new RowSettingsBooleanValueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_settings_boolean_value is invalid. Received: " + object);
        }
        case  LAYOUT_ROWSETTINGSHEADER: {
          if ("layout/row_settings_header_0".equals(object)) {
            return new RowSettingsHeaderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_settings_header is invalid. Received: " + object);
        }
        case  LAYOUT_ROWSETTINGSLABEL: {
          if ("layout/row_settings_label_0".equals(object)) {
            return new RowSettingsLabelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_settings_label is invalid. Received: " + object);
        }
        case  LAYOUT_ROWSETTINGSTEXTVALUE: {
          if ("layout/row_settings_text_value_0".equals(object)) {
            return new RowSettingsTextValueBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_settings_text_value is invalid. Received: " + object);
        }
        case  LAYOUT_ROWSETTINGSTITLEONLY: {
          if ("layout/row_settings_title_only_0".equals(object)) {
            return new RowSettingsTitleOnlyBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_settings_title_only is invalid. Received: " + object);
        }
        case  LAYOUT_ROWSHAREDDETAILS: {
          if ("layout/row_shared_details_0".equals(object)) {
            return new RowSharedDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_shared_details is invalid. Received: " + object);
        }
        case  LAYOUT_ROWSHAREDWITHME: {
          if ("layout/row_shared_with_me_0".equals(object)) {
            return new RowSharedWithMeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_shared_with_me is invalid. Received: " + object);
        }
        case  LAYOUT_ROWSHARER: {
          if ("layout/row_sharer_0".equals(object)) {
            return new RowSharerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_sharer is invalid. Received: " + object);
        }
        case  LAYOUT_ROWSINGLELINE: {
          if ("layout/row_single_line_0".equals(object)) {
            return new RowSingleLineBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_single_line is invalid. Received: " + object);
        }
        // Id 136, and (136 - 1) / 50 = 2, since integer division drops the remainder of 135 / 50.
        case  LAYOUT_ROWSPACER: {
          if ("layout/row_spacer_0".equals(object)) {
            return new RowSpacerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_spacer is invalid. Received: " + object);
        }
        case  LAYOUT_ROWSPINNER: {
          if ("layout/row_spinner_0".equals(object)) {
            return new RowSpinnerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_spinner is invalid. Received: " + object);
        }
        // Id 138, the highest, and (138 - 1) / 50 = 2. It is the final case across all three
        // methods.
        case  LAYOUT_ROWSUGGESTEDUSER: {
          if ("layout/row_suggested_user_0".equals(object)) {
            return new RowSuggestedUserBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for row_suggested_user is invalid. Received: " + object);
        }
    }
    // This null comes back only for an internalId outside 101 through 138, which getDataBinder's
    // division does not send here.
    return null;
  }

  /**
   * Entry point for a single root view. It resolves layoutId to an internal id and returns null at
   * once for layouts not in the table. For known layouts it requires a non-null tag, then hands
   * off to the switch method for the id's block, whose result or exception passes through
   * unchanged. Trace: row_spinner's resource id maps to 137, (137 - 1) / 50 = 2, so
   * internalGetViewDataBinding2 builds RowSpinnerBindingImpl when the tag is
   * "layout/row_spinner_0".
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key. Any resource id not put in the static block,
    // including zero or a negative value, therefore comes back as 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Internal ids start at 1, so this single test separates known from unknown layouts without a
    // separate contains check.
    if(localizedLayoutId > 0) {
      // The tag is read only for recognised layouts, so views of other layouts never need one.
      final Object tag = view.getTag();
      if(tag == null) {
        // Without this check, a null tag would reach the case, fail equals, and throw an
        // IllegalArgumentException reading "Received: null". This check throws earlier, with a
        // RuntimeException, before any dispatch.
        throw new RuntimeException("view must have a tag");
      }
      // Internal ids start at 1 and are handled in blocks of 50, one method per block.
      int methodIndex = (localizedLayoutId - 1) / 50;
      // For ids 1 through 138, methodIndex is 0, 1 or 2, so one of the three cases below always
      // applies. The switch has no default; any larger index would fall out to the null return.
      switch(methodIndex) {
        case 0: {
          // methodIndex 0 covers ids 1 through 50, from activity_main through
          // controller_shared_with_me.
          return internalGetViewDataBinding0(component, view, localizedLayoutId, tag);
        }
        case 1: {
          // methodIndex 1 covers ids 51 through 100, from controller_shared_with_me_details
          // through row_list_header.
          return internalGetViewDataBinding1(component, view, localizedLayoutId, tag);
        }
        case 2: {
          // methodIndex 2 covers ids 101 through 138, from row_member_limit_reached through
          // row_suggested_user.
          return internalGetViewDataBinding2(component, view, localizedLayoutId, tag);
        }
      }
    }
    // Null tells the caller this mapper has no binding for layoutId. It is the result for every
    // unknown layout and is reached without reading the view's tag.
    return null;
  }

  /**
   * Version for several root views. It applies the same guards as the single-view method: a null
   * or empty array, and a known layout whose first view lacks a tag. It constructs no binding, so
   * every path that does not throw returns null. Only views[0] is examined; the other views' tags
   * are not read.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // Returns before indexing views[0], so a null or zero-length array yields null rather than a
    // NullPointerException or ArrayIndexOutOfBoundsException.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same 0-for-missing rule as the single-view method. Unknown layouts skip the tag check and go
    // straight to null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root view's tag is read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        // A known layout whose first view has no tag throws the same RuntimeException as the
        // single-view method.
        throw new RuntimeException("view must have a tag");
      }
    }
    // Returned for known and unknown layouts alike once the checks above pass.
    return null;
  }

  /**
   * Inverse of the tag check: it turns a tag string such as "layout/row_spinner_0" into
   * R.layout.row_spinner. The result is a resource id, not an internal id, so it is the kind of
   * value getDataBinder takes as layoutId. A tag not in sKeys, even the right layout name with a
   * different suffix, gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    // Returning here means a null tag never reads sKeys, so it does not cause InnerLayoutIdLookup
    // to be initialized. It gets 0, the same value as any miss.
    if (tag == null) {
      return 0;
    }
    // The first read of sKeys is what initializes InnerLayoutIdLookup under Java's
    // class-initialization rules. Its 138 puts therefore run on the first getLayoutId call with a
    // non-null tag, not when DataBinderMapperImpl itself loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A miss comes back from the map as a null Integer and becomes 0; a hit is unboxed to the
    // resource id.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * This app's layouts declare no variables, so no BR id has a name.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Every localId, including 0 and negative values, yields null.
    return null;
  }

  /**
   * Builds a new one-element list on each call, holding a new instance of the data-binding
   * library's baseAdapters DataBinderMapperImpl as the only dependency. Callers get their own
   * mutable list, which is not shared between calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 1 matches the single element added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Keeps the tag-to-resource-id map in its own class. Under Java's rules a class is initialized
   * on first access to a non-constant static field, so the map is built the first time getLayoutId
   * reads sKeys, not when the outer class loads. If getLayoutId is never called with a non-null
   * tag, these 138 entries are never created.
   */
  private static class InnerLayoutIdLookup {
    /**
     * For an initial capacity of 138, HashMap rounds its table up to the next power of two, 256,
     * giving a resize threshold of 256 × 0.75 = 192. The 138 puts below stay under that, so the
     * map fills without rehashing. It is only read after this block.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(138);

    static {
      // Keys are the same strings the switch cases accept, one per layout. Values are R.layout
      // ids, which are also the keys of INTERNAL_LAYOUT_ID_LOOKUP, so a value found here resolves
      // in getDataBinder. If a key and its case string ever differ, getLayoutId and getDataBinder
      // disagree about that layout.
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/controller_answered_landing_0", R.layout.controller_answered_landing);
      sKeys.put("layout/controller_compare_plans_0", R.layout.controller_compare_plans);
      sKeys.put("layout/controller_create_edit_feed_0", R.layout.controller_create_edit_feed);
      sKeys.put("layout/controller_create_feed_tour_0", R.layout.controller_create_feed_tour);
      sKeys.put("layout/controller_create_group_0", R.layout.controller_create_group);
      sKeys.put("layout/controller_create_prayer_0", R.layout.controller_create_prayer);
      sKeys.put("layout/controller_desktop_app_0", R.layout.controller_desktop_app);
      sKeys.put("layout/controller_echo_plus_upgrade_0", R.layout.controller_echo_plus_upgrade);
      sKeys.put("layout/controller_feed_0", R.layout.controller_feed);
      sKeys.put("layout/controller_feed_admin_list_0", R.layout.controller_feed_admin_list);
      sKeys.put("layout/controller_feed_dashboard_0", R.layout.controller_feed_dashboard);
      sKeys.put("layout/controller_feed_invitations_0", R.layout.controller_feed_invitations);
      sKeys.put("layout/controller_feed_list_0", R.layout.controller_feed_list);
      sKeys.put("layout/controller_feed_notifications_0", R.layout.controller_feed_notifications);
      sKeys.put("layout/controller_feed_requests_0", R.layout.controller_feed_requests);
      sKeys.put("layout/controller_feed_search_0", R.layout.controller_feed_search);
      sKeys.put("layout/controller_follower_list_0", R.layout.controller_follower_list);
      sKeys.put("layout/controller_group_0", R.layout.controller_group);
      sKeys.put("layout/controller_group_list_0", R.layout.controller_group_list);
      sKeys.put("layout/controller_group_messaging_0", R.layout.controller_group_messaging);
      sKeys.put("layout/controller_guided_details_0", R.layout.controller_guided_details);
      sKeys.put("layout/controller_guided_pray_now_0", R.layout.controller_guided_pray_now);
      sKeys.put("layout/controller_guided_pray_now_page_0", R.layout.controller_guided_pray_now_page);
      sKeys.put("layout/controller_guided_prayers_0", R.layout.controller_guided_prayers);
      sKeys.put("layout/controller_home_0", R.layout.controller_home);
      sKeys.put("layout/controller_image_cropping_0", R.layout.controller_image_cropping);
      sKeys.put("layout/controller_image_viewer_gallery_0", R.layout.controller_image_viewer_gallery);
      sKeys.put("layout/controller_link_to_organization_0", R.layout.controller_link_to_organization);
      sKeys.put("layout/controller_login_0", R.layout.controller_login);
      sKeys.put("layout/controller_menu_0", R.layout.controller_menu);
      sKeys.put("layout/controller_notification_list_0", R.layout.controller_notification_list);
      sKeys.put("layout/controller_notification_list_flow_0", R.layout.controller_notification_list_flow);
      sKeys.put("layout/controller_popup_alert_0", R.layout.controller_popup_alert);
      sKeys.put("layout/controller_pray_now_0", R.layout.controller_pray_now);
      sKeys.put("layout/controller_pray_now_page_0", R.layout.controller_pray_now_page);
      sKeys.put("layout/controller_prayer_0", R.layout.controller_prayer);
      sKeys.put("layout/controller_prayer_for_selection_0", R.layout.controller_prayer_for_selection);
      sKeys.put("layout/controller_prayer_list_0", R.layout.controller_prayer_list);
      sKeys.put("layout/controller_prayer_timer_0", R.layout.controller_prayer_timer);
      sKeys.put("layout/controller_reminder_0", R.layout.controller_reminder);
      sKeys.put("layout/controller_reminder_list_0", R.layout.controller_reminder_list);
      sKeys.put("layout/controller_select_prayer_for_pray_now_0", R.layout.controller_select_prayer_for_pray_now);
      sKeys.put("layout/controller_select_prayer_for_reminder_0", R.layout.controller_select_prayer_for_reminder);
      sKeys.put("layout/controller_select_user_0", R.layout.controller_select_user);
      sKeys.put("layout/controller_send_notifications_0", R.layout.controller_send_notifications);
      sKeys.put("layout/controller_settings_0", R.layout.controller_settings);
      sKeys.put("layout/controller_share_feed_0", R.layout.controller_share_feed);
      sKeys.put("layout/controller_shared_with_0", R.layout.controller_shared_with);
      sKeys.put("layout/controller_shared_with_me_0", R.layout.controller_shared_with_me);
      sKeys.put("layout/controller_shared_with_me_details_0", R.layout.controller_shared_with_me_details);
      sKeys.put("layout/controller_shared_with_me_item_details_0", R.layout.controller_shared_with_me_item_details);
      sKeys.put("layout/controller_sharer_list_0", R.layout.controller_sharer_list);
      sKeys.put("layout/controller_streaks_0", R.layout.controller_streaks);
      sKeys.put("layout/controller_transfer_ownership_0", R.layout.controller_transfer_ownership);
      sKeys.put("layout/controller_upgrade_app_0", R.layout.controller_upgrade_app);
      sKeys.put("layout/controller_user_0", R.layout.controller_user);
      sKeys.put("layout/controller_web_0", R.layout.controller_web);
      sKeys.put("layout/organization_row_0", R.layout.organization_row);
      sKeys.put("layout/page_featured_feed_banner_0", R.layout.page_featured_feed_banner);
      sKeys.put("layout/page_featured_feed_icon_0", R.layout.page_featured_feed_icon);
      sKeys.put("layout/row_add_comment_0", R.layout.row_add_comment);
      sKeys.put("layout/row_add_value_0", R.layout.row_add_value);
      sKeys.put("layout/row_answered_landing_0", R.layout.row_answered_landing);
      sKeys.put("layout/row_banner_0", R.layout.row_banner);
      sKeys.put("layout/row_comment_load_error_0", R.layout.row_comment_load_error);
      sKeys.put("layout/row_comments_separator_0", R.layout.row_comments_separator);
      sKeys.put("layout/row_editable_description_0", R.layout.row_editable_description);
      sKeys.put("layout/row_editable_title_0", R.layout.row_editable_title);
      sKeys.put("layout/row_edittext_0", R.layout.row_edittext);
      sKeys.put("layout/row_feed_0", R.layout.row_feed);
      sKeys.put("layout/row_feed_admin_large_separator_0", R.layout.row_feed_admin_large_separator);
      sKeys.put("layout/row_feed_admin_switch_separator_0", R.layout.row_feed_admin_switch_separator);
      sKeys.put("layout/row_feed_dashboard_animated_stat_line_0", R.layout.row_feed_dashboard_animated_stat_line);
      sKeys.put("layout/row_feed_dashboard_header_0", R.layout.row_feed_dashboard_header);
      sKeys.put("layout/row_feed_dashboard_stat_line_0", R.layout.row_feed_dashboard_stat_line);
      sKeys.put("layout/row_feed_dashboard_stats_0", R.layout.row_feed_dashboard_stats);
      sKeys.put("layout/row_feed_empty_results_0", R.layout.row_feed_empty_results);
      sKeys.put("layout/row_feed_featured_banners_0", R.layout.row_feed_featured_banners);
      sKeys.put("layout/row_feed_featured_icons_0", R.layout.row_feed_featured_icons);
      sKeys.put("layout/row_feed_header_0", R.layout.row_feed_header);
      sKeys.put("layout/row_feed_image_0", R.layout.row_feed_image);
      sKeys.put("layout/row_feed_invitation_0", R.layout.row_feed_invitation);
      sKeys.put("layout/row_feed_not_enough_data_0", R.layout.row_feed_not_enough_data);
      sKeys.put("layout/row_feed_search_edittext_0", R.layout.row_feed_search_edittext);
      sKeys.put("layout/row_feed_share_0", R.layout.row_feed_share);
      sKeys.put("layout/row_feed_switch_0", R.layout.row_feed_switch);
      sKeys.put("layout/row_feed_tos_0", R.layout.row_feed_tos);
      sKeys.put("layout/row_follower_0", R.layout.row_follower);
      sKeys.put("layout/row_group_0", R.layout.row_group);
      sKeys.put("layout/row_group_member_0", R.layout.row_group_member);
      sKeys.put("layout/row_group_message_0", R.layout.row_group_message);
      sKeys.put("layout/row_group_messaging_divider_over_message_0", R.layout.row_group_messaging_divider_over_message);
      sKeys.put("layout/row_group_messaging_divider_over_user_info_0", R.layout.row_group_messaging_divider_over_user_info);
      sKeys.put("layout/row_group_messaging_spinner_0", R.layout.row_group_messaging_spinner);
      sKeys.put("layout/row_group_owner_banner_0", R.layout.row_group_owner_banner);
      sKeys.put("layout/row_guided_0", R.layout.row_guided);
      sKeys.put("layout/row_guided_header_0", R.layout.row_guided_header);
      sKeys.put("layout/row_learn_how_groups_work_0", R.layout.row_learn_how_groups_work);
      sKeys.put("layout/row_list_header_0", R.layout.row_list_header);
      sKeys.put("layout/row_member_limit_reached_0", R.layout.row_member_limit_reached);
      sKeys.put("layout/row_nav_drawer_0", R.layout.row_nav_drawer);
      sKeys.put("layout/row_no_suggested_contacts_0", R.layout.row_no_suggested_contacts);
      sKeys.put("layout/row_note_footer_0", R.layout.row_note_footer);
      sKeys.put("layout/row_notification_0", R.layout.row_notification);
      sKeys.put("layout/row_pray_now_whitespace_16dp_0", R.layout.row_pray_now_whitespace_16dp);
      sKeys.put("layout/row_prayer_0", R.layout.row_prayer);
      sKeys.put("layout/row_prayer_answer_date_0", R.layout.row_prayer_answer_date);
      sKeys.put("layout/row_prayer_comment_0", R.layout.row_prayer_comment);
      sKeys.put("layout/row_prayer_comment_reply_0", R.layout.row_prayer_comment_reply);
      sKeys.put("layout/row_prayer_date_0", R.layout.row_prayer_date);
      sKeys.put("layout/row_prayer_for_0", R.layout.row_prayer_for);
      sKeys.put("layout/row_prayer_guided_0", R.layout.row_prayer_guided);
      sKeys.put("layout/row_prayer_image_0", R.layout.row_prayer_image);
      sKeys.put("layout/row_prayer_images_0", R.layout.row_prayer_images);
      sKeys.put("layout/row_prayer_reminder_0", R.layout.row_prayer_reminder);
      sKeys.put("layout/row_prayer_sharer_0", R.layout.row_prayer_sharer);
      sKeys.put("layout/row_previous_comments_0", R.layout.row_previous_comments);
      sKeys.put("layout/row_reminder_0", R.layout.row_reminder);
      sKeys.put("layout/row_repeat_type_0", R.layout.row_repeat_type);
      sKeys.put("layout/row_select_other_option_0", R.layout.row_select_other_option);
      sKeys.put("layout/row_select_prayer_object_0", R.layout.row_select_prayer_object);
      sKeys.put("layout/row_select_user_0", R.layout.row_select_user);
      sKeys.put("layout/row_send_notification_user_0", R.layout.row_send_notification_user);
      sKeys.put("layout/row_separator_0", R.layout.row_separator);
      sKeys.put("layout/row_separator_15dp_0", R.layout.row_separator_15dp);
      sKeys.put("layout/row_settings_boolean_value_0", R.layout.row_settings_boolean_value);
      sKeys.put("layout/row_settings_header_0", R.layout.row_settings_header);
      sKeys.put("layout/row_settings_label_0", R.layout.row_settings_label);
      sKeys.put("layout/row_settings_text_value_0", R.layout.row_settings_text_value);
      sKeys.put("layout/row_settings_title_only_0", R.layout.row_settings_title_only);
      sKeys.put("layout/row_shared_details_0", R.layout.row_shared_details);
      sKeys.put("layout/row_shared_with_me_0", R.layout.row_shared_with_me);
      sKeys.put("layout/row_sharer_0", R.layout.row_sharer);
      sKeys.put("layout/row_single_line_0", R.layout.row_single_line);
      sKeys.put("layout/row_spacer_0", R.layout.row_spacer);
      sKeys.put("layout/row_spinner_0", R.layout.row_spinner);
      // The last of 138 entries. This count matches INTERNAL_LAYOUT_ID_LOOKUP and the total number
      // of switch cases, one per layout.
      sKeys.put("layout/row_suggested_user_0", R.layout.row_suggested_user);
    }
  }
}
