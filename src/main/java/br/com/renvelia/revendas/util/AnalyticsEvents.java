/*
 * Sends Firebase Analytics events for logins, email sends and taps on the stock, statistics,
 * new-ad wizard and vehicle screens. Every public method is a fixed mapping to logEventWithItem:
 * an event name (SELECT_CONTENT or SHARE for the taps), the screen as content type and the control
 * as item id. The helper adds the session and dealer-profile values read at call time, so each
 * event carries whoever is logged in at that moment. A new event needs only one more such wrapper.
 */
package br.com.renvelia.revendas.util;

import android.content.Context;
import android.os.Bundle;

import br.com.renvelia.revendas.dealer.BannerItem;
import br.com.renvelia.revendas.model.DealerProfile;
import br.com.renvelia.revendas.service.database.SessionDao;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class AnalyticsEvents
{
    /**
     * Logs a failed email send.
     * The log is called with count = 0.
     *
     * For logging success (count > 0), see comment at logEmailSent.
     */
    public static void logEmailFailure(Context context) {
        logEmailSent(context, 0);
    }

    /**
     * Logs an email send with the given count.
     *
     * For logging failures (count == 0), see comment at logEmailFailure.
     */
    public static void logEmailSent(Context context, int count) {
        // A count above zero becomes its decimal text, so 3 sends item id "3"; zero or negative
        // counts send "failure". The content type is always "service".
        AnalyticsEvents.logEventWithItem(context, "service", "send_email", count > 0 ? count + "" : "failure");
    }


    /**
     * Logs a login event
     */
    public static void logLogin(Context context) {
        // Goes through logEvent, so the bundle carries no content type or item id, only the user
        // fields.
        AnalyticsEvents.logEvent(context, "login");
    }

    /**
     * Logs a silent login event
     */
    public static void logSilentLogin(Context context) {
        AnalyticsEvents.logEvent(context, "silent_login");
    }



    public static void logSignInClick(Context context) {
        // Login-screen taps share the SELECT_CONTENT event name and the "login_screen" content
        // type; only the item id tells the buttons apart.
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "login_screen", "signin_button");
    }

    public static void logRecoveryPasswordClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "login_screen", "recovery-password_button");
    }


    public static void logStockNotFinishClick(Context context) {
        // Stock-screen actions such as the unfinished filter, trash, sort, swipe edit and delete
        // are logged under SELECT_CONTENT with content type "stock_screen".
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "stock_screen", "Not_Finish_button");
    }

    public static void logStockTrashClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "stock_screen", "trash_button");
    }


    public static void logStockSortClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "stock_screen", "sort_button");
    }

    public static void logStockEditSwipeClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "stock_screen", "edit_swipe_button");
    }

    public static void logStockDeleteSwipeClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "stock_screen", "delete_swipe_button");
    }

    public static void logStockDeleteConfirmedClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "stock_screen", "delete_confirmed_button");
    }

    public static void logStockShareClick(Context context) {
        // Sharing from stock uses the SHARE event name, with the same content type as the other
        // stock taps.
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "stock_screen", "share_button");
    }


    public static void logStockSearchClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "stock_screen", "search_field");
    }


    /**
     * The individual sort options below are logged with the SHARE event name, while
     * logStockSortClick uses SELECT_CONTENT. Separating sorting from sharing therefore needs the
     * item id.
     */
    public static void logStockSortCreatedClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "stock_screen", "sort_created_button");
    }

    public static void logStockSortAzClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "stock_screen", "sort_az_button");
    }

    public static void logStockSortNewerClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "stock_screen", "sort_newer_button");
    }

    public static void logStockSortExpensiveClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "stock_screen", "sort_expensive_button");
    }

    public static void logStockSortCheaperClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "stock_screen", "sort_cheaper_button");
    }

    public static void logStockSortHigherMileageClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "stock_screen", "sort_higher-mileage_button");
    }

    public static void logStockSortLowerMileageClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "stock_screen", "sort_lower-mileage_button");
    }

    public static void logStockSortUnreadClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "stock_screen", "sort_unread_button");
    }


    public static void logStockSortNoImageClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "stock_screen", "sort_no-image_button");
    }



    public static void logStatisticsDateClick(Context context) {
        // Statistics-screen taps, including the date picker, the daily, weekly and monthly
        // grouping toggles and the graph swipe, all use SELECT_CONTENT with content type
        // "statistics_screen".
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "statistics_screen", "date_button");
    }

    public static void logStatisticsDateConfirmedClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "statistics_screen", "date_confirmed_button");
    }


    public static void logGroupDailyClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "statistics_screen", "group_daily_button");
    }

    public static void logGroupWeeklyClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "statistics_screen", "group_weekly_button");
    }

    public static void logGroupMonthlyClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "statistics_screen", "group_monthly_button");
    }

    public static void logBannerInfoClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "statistics_screen", "banner-info_button");
    }

    public static void logGraphSwipe(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "statistics_screen", "graph_swipe");
    }

    public static void logNewAdCategoryClick(Context context) {
        // The new-ad wizard logs every step under SHARE with content type "new-ad_screen". Each
        // item id starts with the two-digit step number, so the cancel buttons of different steps
        // stay distinct, from "01_cancel_button" to "15_cancel_button".
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "01_category_button");
    }

    public static void logNewAdCategoryCancelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "01_cancel_button");
    }


    public static void logNewAdAddPhotoClick(Context context) {
        // Step 02 covers photos: the add tap, then album or camera as the source, then continue or
        // cancel.
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "02_add-photo_button");
    }

    public static void logNewAdAddPhotoAlbumClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "02_add-photo-album_button");
    }

    public static void logNewAdAddPhotoCameraClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "02_add-photo-camera_button");
    }

    public static void logNewAdPhotoContinueClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "02_continue_button");
    }

    public static void logNewAdPhotoCancelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "02_cancel_button");
    }

    public static void logNewAdBrandSearchClick(Context context) {
        // Steps 03 to 05 follow the same pattern for brand, model and version: a search field, a
        // selection and a cancel.
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "03_search_field");
    }

    public static void logNewAdBrandClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "03_brand_button");
    }

    public static void logNewAdBrandCancelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "03_cancel_button");
    }


    public static void logNewAdModelSearchClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "04_search_field");
    }

    public static void logNewAdModelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "04_model_button");
    }

    public static void logNewAdModelCancelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "04_cancel_button");
    }


    public static void logNewAdVersionSearchClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "05_search_field");
    }

    public static void logNewAdVersionClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "05_version_button");
    }

    public static void logNewAdVersionCancelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "05_cancel_button");
    }


    public static void logNewAdYearContinueClick(Context context) {
        // From step 06 on, each step records either a continue tap or a pick such as doors, seat,
        // color or fuel, plus its own cancel.
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "06_continue_button");
    }

    public static void logNewAdYearCancelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "06_cancel_button");
    }


    public static void logNewAdDoorsClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "07_doors_button");
    }

    public static void logNewAdDoorsCancelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "07_cancel_button");
    }


    public static void logNewAdStep08ContinueClick(Context context) {
        // Steps 08, 10, 13 and 14 are named by number only, and their item ids carry no field name
        // beyond the button.
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "08_continue_button");
    }

    public static void logNewAdStep08CancelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "08_cancel_button");
    }

    public static void logNewAdSeatClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "09_seat_button");
    }

    public static void logNewAdSeatCancelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "09_cancel_button");
    }

    public static void logNewAdStep10SearchClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "10_search_field");
    }

    public static void logNewAdStep10ContinueClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "10_continue_button");
    }

    public static void logNewAdStep10CancelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "10_cancel_button");
    }


    public static void logNewAdStep11SearchClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "11_search_field");
    }

    public static void logNewAdColorClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "11_color_button");
    }

    public static void logNewAdColorCancelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "11_cancel_button");
    }


    public static void logNewAdFuelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "12_fuel_button");
    }

    public static void logNewAdFuelCancelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "12_cancel_button");
    }


    public static void logNewAdStep13ContinueClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "13_continue_button");
    }

    public static void logNewAdStep13CancelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "13_cancel_button");
    }


    public static void logNewAdStep14EndClick(Context context) {
        // Step 14 logs an end button instead of a continue button.
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "14_end_button");
    }

    public static void logNewAdStep14CancelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "14_cancel_button");
    }


    public static void logNewAdStep15CancelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "15_cancel_button");
    }

    public static void logNewAdStep15NewAdClick(Context context) {
        // Step 15 logs follow-up buttons for a new ad, seeing the ad, email, call and share,
        // besides cancel.
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "15_new-ad_button");
    }

    public static void logNewAdStep15SeeAdClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "15_see-ad_button");
    }

    public static void logNewAdStep15EmailClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "15_email_button");
    }


    public static void logNewAdStep15CallClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "15_call_button");
    }

    public static void logNewAdStep15ShareClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "new-ad_screen", "15_share_button");
    }


    public static void logVehicleShareClick(Context context) {
        // Vehicle-screen sharing uses SHARE, while the edit and gallery taps below use
        // SELECT_CONTENT with content type "vehicle_screen".
        logEventWithItem(context, FirebaseAnalytics.Event.SHARE, "vehicle_screen", "share_button");
    }


    public static void logVehicleEditClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "vehicle_screen", "edit_button");
    }

    public static void logVehicleGalleryClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "vehicle_screen", "gallery_button");
    }

    public static void logVehicleEditPriceClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "vehicle_screen", "edit_price_button");
    }


    public static void logVehicleEditYearMileageClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "vehicle_screen", "edit_year_mileage_button");
    }

    public static void logVehicleEditLicensePlateNotesClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "vehicle_screen", "edit_license-plate_notes_button");
    }

    public static void logVehicleEditFuelClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "vehicle_screen", "edit_fuel_button");
    }

    public static void logVehicleEditDoorClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "vehicle_screen", "edit_door_button");
    }

    public static void logVehicleEditColorClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "vehicle_screen", "edit_color_button");
    }

    public static void logVehicleEditAccessoriesClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "vehicle_screen", "edit_accessories_button");
    }

    public static void logVehicleGalleryEditAddRemoveClick(Context context) {
        // Gallery edits are logged with their own content type, "vehicle_gallery_screen".
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "vehicle_gallery_screen", "edit_add-remove_button");
    }

    public static void logVehicleGalleryEditSortClick(Context context) {
        logEventWithItem(context, FirebaseAnalytics.Event.SELECT_CONTENT, "vehicle_gallery_screen", "edit_sort_button");
    }



    // HELPERS

    private static void logEvent(Context context, String eventName) {
        // Passing null for both fields makes logEventWithItem leave out those bundle keys.
        logEventWithItem(context, eventName, null, null);
    }

    private static void logEventWithItem(Context context, String eventName, String contentType, String itemId) {

        Bundle bundle = new Bundle();

        // Each optional key is added only when it is non-null, so no null value is ever put in the
        // bundle.
        if(contentType != null) {
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        }
        if(itemId != null) {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        }

        // A new SessionDao is created for each event. When a session exists and its getLinkUrl
        // value is non-null, that value is sent as "user_name".
        BannerItem session = new SessionDao().getSession(context);
        if(session != null) {
            if (session.getLinkUrl() != null) bundle.putString("user_name", session.getLinkUrl());
        }

        // The profile is used without a null check, so loadResale must return an object. A null
        // user name only leaves out "revenda_name".
        DealerProfile profile = AppPreferences.loadResale(context);
        if(profile.getUserName() != null) {
            bundle.putString("revenda_name", profile.getUserName());
        }

        // If getInstance returns null, the event is dropped without any log.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        if(analytics != null) {
            analytics.logEvent(eventName, bundle);
        }
    }
}
