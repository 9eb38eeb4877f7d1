/*
 * Fetches chart data for the statistics screens through StatisticRouter. Each of the four methods
 * builds the router with the flag set to true and calls its endpoint with true, the caller's
 * paramsMap and null as the last argument. It then enqueues the call and passes the HTTP response
 * to handleResponseDefault, unwrapping the ApiResponse envelope with getContent before the
 * listener sees it. The general and master requests take only the filter map, while the two
 * vehicle requests put a vehicleId first. fetchVehicleGeneralStatistics is the only one that
 * yields VehicleStat items instead of ChartData. All four treat calls that get no response the
 * same way: ApiClient maps them to a message and an ErrorType, and only SERVER-type failures are
 * logged.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;

import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.ChartData;
import br.com.renvelia.revendas.model.VehicleStat;
import br.com.renvelia.revendas.service.api.listener.ItemCallback;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ApiResponseHandler;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StatisticService extends ApiClient {

  /**
   * The paramsMap is handed to the router unchanged, so its keys and values must match what
   * getGeneralStatistics expects.
   */
  public void fetchGeneralStatistics(final Context context, final Map<String, String> paramsMap, final ItemListener<List<ChartData>> listener) {
    // built but not sent: the request passes null for the names
    final List<String> namesList = new ArrayList<>();
    namesList.add("financiamentos");
    namesList.add("veiculo_listado_na_busca");

    final StatisticRouter service = createService(StatisticRouter.class, context, true);
    // The arguments are, in order, the true flag, the caller's map and null.
    final Call<ApiResponse<List<ChartData>>> call = service.getGeneralStatistics(true, paramsMap, null);
    call.enqueue(new Callback<ApiResponse<List<ChartData>>>() {
      @Override
      public void onResponse(final Call<ApiResponse<List<ChartData>>> call,
          final Response<ApiResponse<List<ChartData>>> response) {

        ApiResponseHandler.handleResponseDefault(context, call, response,
            new ItemCallback<ApiResponse<List<ChartData>>>() {
          @Override
          public void onSuccess(final ApiResponse<List<ChartData>> response) {
            // The listener gets the list inside the envelope, not the envelope.
            listener.onSuccess(response.getContent());
          }

          @Override
          public void onError(final String errorMessage) {
            // Plain message errors from the handler are forwarded with no ErrorType.
            listener.onError(errorMessage);
          }

          @Override
          public void onError(final String errorMessage,
              final ConnectionErrorDialogFragment.ErrorType errorType) {
            listener.onError(errorMessage, errorType);
          }
        });
      }

      @Override
      public void onFailure(final Call<ApiResponse<List<ChartData>>> call, final Throwable t) {
        final String errorMessage = ApiClient.getErrorMessage(context, t);
        final ConnectionErrorDialogFragment.ErrorType errorType = ApiClient.getErrorType(t);
        listener.onError(errorMessage, errorType);
        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER) {
          // Only SERVER-type failures are logged, with a null response since none arrived.
          logError(context, null, call, t);
        }
      }
    });
  }

  /**
   * Same flow as fetchGeneralStatistics, but calls getMasterStatistics.
   */
  public void fetchMasterStatistics(final Context context, final Map<String, String> paramsMap, final ItemListener<List<ChartData>> listener) {
    // built but not sent: the request passes null for the names
    final List<String> namesList = new ArrayList<>();
    namesList.add("financiamentos");
    namesList.add("veiculo_listado_na_busca");

    final StatisticRouter service = createService(StatisticRouter.class, context, true);
    // Same argument layout as the general request: true, the caller's map and null.
    final Call<ApiResponse<List<ChartData>>> call = service.getMasterStatistics(true, paramsMap, null);
    call.enqueue(new Callback<ApiResponse<List<ChartData>>>() {
      @Override
      public void onResponse(final Call<ApiResponse<List<ChartData>>> call,
          final Response<ApiResponse<List<ChartData>>> response) {

        ApiResponseHandler.handleResponseDefault(context, call, response,
            new ItemCallback<ApiResponse<List<ChartData>>>() {
          @Override
          public void onSuccess(final ApiResponse<List<ChartData>> response) {
            // Unwrapped with getContent before forwarding, as in the other fetches.
            listener.onSuccess(response.getContent());
          }

          @Override
          public void onError(final String errorMessage) {
            listener.onError(errorMessage);
          }

          @Override
          public void onError(final String errorMessage,
              final ConnectionErrorDialogFragment.ErrorType errorType) {
            listener.onError(errorMessage, errorType);
          }
        });
      }

      @Override
      public void onFailure(final Call<ApiResponse<List<ChartData>>> call, final Throwable t) {
        final String errorMessage = ApiClient.getErrorMessage(context, t);
        final ConnectionErrorDialogFragment.ErrorType errorType = ApiClient.getErrorType(t);
        listener.onError(errorMessage, errorType);
        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER) {
          // Connection-type failures reach the listener but are not logged.
          logError(context, null, call, t);
        }
      }
    });
  }

  /**
   * Per-vehicle chart data; vehicleId is passed first and without a check, so a null or empty ID
   * goes to the router as is.
   */
  public void fetchVehicleStatistics(final Context context, final String vehicleId, final Map<String, String> paramsMap, final ItemListener<List<ChartData>> listener) {
    final StatisticRouter service = createService(StatisticRouter.class, context, true);
    // The vehicle ID comes before the true flag, the map and the trailing null.
    final Call<ApiResponse<List<ChartData>>> call = service.getVehicleStatistics(vehicleId, true, paramsMap, null);
    call.enqueue(new Callback<ApiResponse<List<ChartData>>>() {
      @Override
      public void onResponse(final Call<ApiResponse<List<ChartData>>> call,
          final Response<ApiResponse<List<ChartData>>> response) {

        ApiResponseHandler.handleResponseDefault(context, call, response,
            new ItemCallback<ApiResponse<List<ChartData>>>() {
          @Override
          public void onSuccess(final ApiResponse<List<ChartData>> response) {
            // The ChartData list is taken out of the envelope before the listener sees it.
            listener.onSuccess(response.getContent());
          }

          @Override
          public void onError(final String errorMessage) {
            listener.onError(errorMessage);
          }

          @Override
          public void onError(final String errorMessage,
              final ConnectionErrorDialogFragment.ErrorType errorType) {
            listener.onError(errorMessage, errorType);
          }
        });
      }

      @Override
      public void onFailure(final Call<ApiResponse<List<ChartData>>> call, final Throwable t) {
        final String errorMessage = ApiClient.getErrorMessage(context, t);
        final ConnectionErrorDialogFragment.ErrorType errorType = ApiClient.getErrorType(t);
        listener.onError(errorMessage, errorType);
        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER) {
          // Logs with a null response because no HTTP exchange finished.
          logError(context, null, call, t);
        }
      }
    });
  }

  /**
   * Summary figures for one vehicle, returned as VehicleStat items instead of ChartData; the
   * argument order is the same as in fetchVehicleStatistics.
   */
  public void fetchVehicleGeneralStatistics(final Context context, final String vehicleId, final Map<String, String> paramsMap, final ItemListener<List<VehicleStat>> listener) {
    final StatisticRouter service = createService(StatisticRouter.class, context, true);
    // Calls getEstatisticasVeiculoGeral with vehicleId, true, the caller's map and null.
    final Call<ApiResponse<List<VehicleStat>>> call = service.getEstatisticasVeiculoGeral(vehicleId, true, paramsMap, null);
    call.enqueue(new Callback<ApiResponse<List<VehicleStat>>>() {
      @Override
      public void onResponse(final Call<ApiResponse<List<VehicleStat>>> call,
          final Response<ApiResponse<List<VehicleStat>>> response) {

        ApiResponseHandler.handleResponseDefault(context, call, response,
            new ItemCallback<ApiResponse<List<VehicleStat>>>() {
          @Override
          public void onSuccess(final ApiResponse<List<VehicleStat>> response) {
            // The listener gets the VehicleStat list held in the envelope.
            listener.onSuccess(response.getContent());
          }

          @Override
          public void onError(final String errorMessage) {
            listener.onError(errorMessage);
          }

          @Override
          public void onError(final String errorMessage,
              final ConnectionErrorDialogFragment.ErrorType errorType) {
            listener.onError(errorMessage, errorType);
          }
        });
      }

      @Override
      public void onFailure(final Call<ApiResponse<List<VehicleStat>>> call, final Throwable t) {
        final String errorMessage = ApiClient.getErrorMessage(context, t);
        final ConnectionErrorDialogFragment.ErrorType errorType = ApiClient.getErrorType(t);
        // The listener is always told first; logging follows only for the SERVER type.
        listener.onError(errorMessage, errorType);
        if (errorType == ConnectionErrorDialogFragment.ErrorType.SERVER) {
          logError(context, null, call, t);
        }
      }
    });
  }
}
