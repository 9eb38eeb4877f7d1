/*
 * Wraps the vehicle-stock HTTP endpoints behind asynchronous methods that report back through an
 * ItemListener instead of returning values. Each method builds a fresh StockRouter with
 * createService, calls one endpoint and enqueues it, then returns at once. A completed HTTP
 * response goes to ApiResponseHandler.handleResponseDefault, whose ItemCallback relays success or
 * one of two error variants to the listener. A transport failure goes to onFailure, which
 * classifies the Throwable, reports it to the listener, and logs it only when it is classed as
 * SERVER. Some success paths unwrap getContent() for the listener, while others hand over the
 * whole ApiResponse envelope.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;
import android.util.Log;

import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.PhotoList;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.model.VehicleList;
import br.com.renvelia.revendas.model.VehicleShare;
import br.com.renvelia.revendas.payload.VehiclePhotos;
import br.com.renvelia.revendas.size.Size;
import br.com.renvelia.revendas.service.api.listener.ItemCallback;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ApiResponseHandler;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment.ErrorType;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Declares no fields, so the only state a request touches here is what each call builds locally.
 * The router factory, error classification, message lookup and logging helpers all come from
 * ApiClient.
 */
public class StockService extends ApiClient {

    /**
     * Looks up one vehicle. The filter supplies all three query values: a density suffix, the
     * only-with-photos flag and the model name, which is the value that selects the vehicle. The
     * listener receives the bare Vehicle, not the envelope.
     */
    public void fetchVehicle(final Context context, SearchFilter filter, final ItemListener<Vehicle> listener) {
        // The suffix is computed with the caller's Context at call time, so the same filter can
        // produce a different suffix on a different display.
        String density = filter.getDensitySuffix(context);
        boolean photos = filter.getOnlyWithPhotos();

        // A new router is built per request, and every method here passes the same trailing true,
        // so this service has no per-call variation in how the client is set up.
        StockRouter router = createService(StockRouter.class, context, true);
        // enqueue does not block, so the Vehicle is never available when fetchVehicle returns. It
        // arrives later through exactly one of the listener calls below.
        router.getVehicle(density, photos, filter.getModelName()).enqueue(new Callback<ApiResponse<Vehicle>>() {
            @Override
            public void onResponse(Call<ApiResponse<Vehicle>> call, Response<ApiResponse<Vehicle>> response) {
                // handleResponseDefault decides which of the three callbacks below handles a
                // completed HTTP response; each forwards it to the listener.
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse<Vehicle>>() {
                    @Override
                    public void onSuccess(ApiResponse<Vehicle> body) {
                        // getContent() strips the envelope. Callers that need other envelope
                        // fields must use a method that forwards the whole ApiResponse.
                        listener.onSuccess(body.getContent());
                    }

                    // The two onError overloads are forwarded one-to-one, so the listener sees the
                    // same variant the handler chose: a raw error body, or a message paired with
                    // an ErrorType.
                    @Override
                    public void onError(String errorBody) {
                        listener.onError(errorBody);
                    }

                    @Override
                    public void onError(String errorMessage, ErrorType errorType) {
                        listener.onError(errorMessage, errorType);
                    }
                });
            }

            // Retrofit calls this when no HTTP response was obtained, or when building the request
            // or reading the response threw. handleResponseDefault never sees these cases, so they
            // are handled here.
            @Override
            public void onFailure(Call<ApiResponse<Vehicle>> call, Throwable t) {
                // The type is computed once and then reused, both for the listener and for
                // deciding whether to log.
                ErrorType errorType = getErrorType(t);
                listener.onError(getErrorMessage(context, t), errorType);

                // Logging runs only for SERVER failures and only after the listener has been told,
                // so a failing log call cannot keep the error from reaching the caller. The second
                // argument is null on every failure path in this class.
                if (errorType == ErrorType.SERVER)
                    logError(context, null, call, t);
            }
        });
    }
    
    /**
     * Lists stock vehicles using the filter's price, mileage, fuel, density and photo values. The
     * listener gets the full envelope, so it can read more than the list itself.
     */
    public void fetchStockVehicles(final Context context, SearchFilter filter, final ItemListener<ApiResponse<List<Vehicle>>> listener) {

        StockRouter router = createService(StockRouter.class, context, true);
        // The last two arguments are the literal "15" and false. They never come from the filter,
        // so every stock query sends them unchanged. The filter's category is not sent here,
        // unlike in fetchTrashCanVehicles.
        router.getVehiclesFromStock(filter.getPriceFrom(), filter.getMileageTo(), filter.getFuelType(), filter.getDensitySuffix(context), filter.getOnlyWithPhotos(), "15", false).enqueue(new Callback<ApiResponse<List<Vehicle>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Vehicle>>> call, Response<ApiResponse<List<Vehicle>>> response) {
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse<List<Vehicle>>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<Vehicle>> response) {
                        listener.onSuccess(response);
                    }
                    @Override
                    public void onError(String errorBody) {
                        listener.onError(errorBody);
                    }

                    @Override
                    public void onError(String errorMessage, ErrorType errorType) {
                        listener.onError(errorMessage, errorType);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Vehicle>>> call, Throwable t) {
                // This follows the same failure path as fetchVehicle: classify the Throwable,
                // notify the listener, and log only SERVER errors.
                ErrorType errorType = getErrorType(t);
                listener.onError(getErrorMessage(context, t), errorType);

                if (errorType == ErrorType.SERVER) {
                    logError(context,null, call, t);
                }
            }
        });
    }

    /**
     * Lists trash-can vehicles. The first five arguments match fetchStockVehicles, but the call
     * ends with the filter's category instead of the fixed values, so two filters that differ only
     * in category give different trash-can results but the same stock results.
     */
    public void fetchTrashCanVehicles(final Context context, SearchFilter filter, final ItemListener<ApiResponse<List<Vehicle>>> listener) {
        StockRouter router = createService(StockRouter.class, context, true);
        router.getVehiclesFromTrashCan(filter.getPriceFrom(), filter.getMileageTo(), filter.getFuelType(), filter.getDensitySuffix(context), filter.getOnlyWithPhotos(), filter.getCategory()).enqueue(new Callback<ApiResponse<List<Vehicle>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<Vehicle>>> call, Response<ApiResponse<List<Vehicle>>> response) {
               ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse<List<Vehicle>>>() {
                   @Override
                   public void onSuccess(ApiResponse<List<Vehicle>> response) {
                        // Like the stock listing, this passes the whole envelope rather than
                        // getContent().
                        listener.onSuccess(response);
                   }

                   @Override
                   public void onError(String errorBody) {
                       listener.onError(errorBody);
                   }

                   @Override
                   public void onError(String errorMessage, ErrorType errorType) {
                       listener.onError(errorMessage, errorType);
                   }
               });
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Vehicle>>> call, Throwable t) {
                ErrorType errorType = getErrorType(t);
                listener.onError(getErrorMessage(context, t), errorType);

                if (errorType == ErrorType.SERVER)
                    logError(context, null, call, t);
            }
        });
    }

    /**
     * Fetches the photos of one vehicle by id. No SearchFilter is involved, so the photo flag and
     * density are fixed here rather than chosen by the caller.
     */
    public void fetchVehiclePhotos(final Context context, String vehicleId, final ItemListener<PhotoList> listener) {
        // The density comes from the current display's scale factor, for example 2.0 on an xhdpi
        // screen. Size.largest turns that into the String sent with the request, so image size
        // follows the device, not a filter.
        String density = Size.largest(context.getResources().getDisplayMetrics().density);

        StockRouter router = createService(StockRouter.class, context, true);
        // The second argument is always true here, while fetchVehicle reads the equivalent boolean
        // from the filter.
        router.getVehiclePhotos(density, true, vehicleId).enqueue(new Callback<ApiResponse<PhotoList>>() {
            @Override
            public void onResponse(Call<ApiResponse<PhotoList>> call, Response<ApiResponse<PhotoList>> response) {
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse<PhotoList>>() {
                    @Override
                    public void onSuccess(ApiResponse<PhotoList> response) {
                        // Only the PhotoList is forwarded. The listener never sees the envelope
                        // for this call.
                        listener.onSuccess(response.getContent());
                    }

                    @Override
                    public void onError(String errorBody) {
                        listener.onError(errorBody);
                    }

                    @Override
                    public void onError(String errorMessage, ErrorType errorType) {
                        listener.onError(errorMessage, errorType);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse<PhotoList>> call, Throwable t) {
                ErrorType errorType = getErrorType(t);
                listener.onError(getErrorMessage(context, t), errorType);

                if (errorType == ErrorType.SERVER)
                    logError(context, null, call, t);
            }
        });
    }

    /**
     * Asks for the stock count. It takes no filter, so the total does not depend on any search
     * criteria.
     */
    public void fetchStockTotal(final Context context, final ItemListener<Integer> listener) {
        StockRouter router = createService(StockRouter.class, context, true);
        router.getStockTotal().enqueue(new Callback<ApiResponse<VehicleList>>() {
            @Override
            public void onResponse(Call<ApiResponse<VehicleList>> call, Response<ApiResponse<VehicleList>> response) {
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse<VehicleList>>() {
                    @Override
                    public void onSuccess(ApiResponse<VehicleList> response) {
                        // Only getTotal() reaches the listener, and the rest of the VehicleList is
                        // dropped. This path needs getContent() to be non-null in a successful
                        // body, because it is dereferenced directly.
                        listener.onSuccess(response.getContent().getTotal());
                    }

                    @Override
                    public void onError(String errorBody) {
                        listener.onError(errorBody);
                    }

                    @Override
                    public void onError(String errorMessage, ErrorType errorType) {
                        listener.onError(errorMessage, errorType);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse<VehicleList>> call, Throwable t) {
                ErrorType errorType = getErrorType(t);
                listener.onError(getErrorMessage(context, t), errorType);

                if (errorType == ErrorType.SERVER)
                    logError(context, null, call, t);
            }
        });
    }

    /**
     * Asks the server to take a vehicle out of the trash can. The payload Vehicle is fully
     * qualified because the model Vehicle is the one imported by name.
     */
    public void retrieveTrashCanVehicle(final Context context, br.com.renvelia.revendas.payload.Vehicle vehicle, final ItemListener<ApiResponse> listener) {
        StockRouter router = createService(StockRouter.class, context, true);
        // The raw ApiResponse type means the listener gets an envelope with no typed content to
        // unwrap.
        router.retrieveVehicleFromTrashCan(vehicle).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse  response) {
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onError(String errorBody) {
                        listener.onError(errorBody);
                    }

                    @Override
                    public void onError(String errorMessage, ErrorType errorType) {
                        listener.onError(errorMessage, errorType);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                ErrorType errorType = getErrorType(t);
                listener.onError(getErrorMessage(context, t), errorType);

                if (errorType == ErrorType.SERVER)
                    logError(context, null, call, t);
            }
        });
    }

    /**
     * Sends a payload Vehicle to be saved. On success the listener receives the whole envelope
     * carrying a VehicleShare.
     */
    public void saveVehicle(final Context context, br.com.renvelia.revendas.payload.Vehicle vehicle, final ItemListener<ApiResponse<VehicleShare>> listener) {
        StockRouter router = createService(StockRouter.class, context, true);
        router.saveVehicle(vehicle).enqueue(new Callback<ApiResponse<VehicleShare>>() {
            @Override
            public void onResponse(Call<ApiResponse<VehicleShare>> call, Response<ApiResponse<VehicleShare>> response) {
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse<VehicleShare>>() {
                    @Override
                    public void onSuccess(ApiResponse<VehicleShare>  response) {
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onError(String errorBody) {
                        listener.onError(errorBody);
                    }

                    @Override
                    public void onError(String errorMessage, ErrorType errorType) {
                        listener.onError(errorMessage);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse<VehicleShare>> call, Throwable t) {
                ErrorType errorType = getErrorType(t);
                listener.onError(getErrorMessage(context, t), errorType);

                if (errorType == ErrorType.SERVER)
                    logError(context, null, call, t);
            }
        });
    }

    /**
     * Uploads photo data as a VehiclePhotos payload. This is the only method that writes to logcat
     * on every path: debug level on success, and error level on both error variants and on
     * failure.
     */
    public void savePhoto(final Context context, VehiclePhotos vehiclePhotos, final ItemListener<ApiResponse<Object>> listener) {
        StockRouter router = createService(StockRouter.class, context, true);
        router.savePhoto(vehiclePhotos).enqueue(new Callback<ApiResponse<Object>>() {
            @Override
            public void onResponse(Call<ApiResponse<Object>> call, Response<ApiResponse<Object>> response) {
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse<Object>>() {
                    @Override
                    public void onSuccess(ApiResponse<Object>  response) {
                        Log.d("savePhoto", "caiu em successWithBody");
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onError(String errorBody) {
                        Log.e("savePhoto", "caiu em successWithErrorBody");
                        listener.onError(errorBody);
                    }

                    @Override
                    public void onError(String errorMessage, ErrorType errorType) {
                        Log.e("savePhoto", "caiu em failureWithMessage");
                        listener.onError(errorMessage, errorType);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse<Object>> call, Throwable t) {
                // Here the failure is logged under the savePhoto tag before it is classified. That
                // happens for every failure type, independent of the SERVER-only logError call
                // below.
                Log.e("savePhoto", "caiu em onFailure");
                ErrorType errorType = getErrorType(t);
                listener.onError(getErrorMessage(context, t), errorType);

                if (errorType == ErrorType.SERVER)
                    logError(context, null, call, t);
            }
        });
    }

    /**
     * This matches saveVehicle in request shape and result type but calls changeVehicle. The
     * listener again receives the full VehicleShare envelope.
     */
    public void changeVehicle(final Context context, br.com.renvelia.revendas.payload.Vehicle vehicle, final ItemListener<ApiResponse<VehicleShare>> listener) {
        StockRouter router = createService(StockRouter.class, context, true);
        // The request is built and handled exactly as in saveVehicle. Only the router endpoint
        // differs.
        router.changeVehicle(vehicle).enqueue(new Callback<ApiResponse<VehicleShare>>() {
            @Override
            public void onResponse(Call<ApiResponse<VehicleShare>> call, Response<ApiResponse<VehicleShare>> response) {
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse<VehicleShare>>() {
                    @Override
                    public void onSuccess(ApiResponse<VehicleShare>  response) {
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onError(String errorBody) {
                        listener.onError(errorBody);
                    }

                    @Override
                    public void onError(String errorMessage, ErrorType errorType) {
                        listener.onError(errorMessage, errorType);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse<VehicleShare>> call, Throwable t) {
                ErrorType errorType = getErrorType(t);
                listener.onError(getErrorMessage(context, t), errorType);

                if (errorType == ErrorType.SERVER)
                    logError(context, null, call, t);
            }
        });
    }

    /**
     * Sends a VehiclePhotos payload, the same type savePhoto uses, to the sortPhotos endpoint. The
     * listener receives the untyped envelope.
     */
    public void sortPhotos(final Context context, VehiclePhotos vehiclePhotos, final ItemListener<ApiResponse> listener) {
        StockRouter router = createService(StockRouter.class, context, true);
        router.sortPhotos(vehiclePhotos).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse  response) {
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onError(String errorBody) {
                        listener.onError(errorBody);
                    }

                    @Override
                    public void onError(String errorMessage, ErrorType errorType) {
                        listener.onError(errorMessage, errorType);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                ErrorType errorType = getErrorType(t);
                listener.onError(getErrorMessage(context, t), errorType);

                if (errorType == ErrorType.SERVER)
                    logError(context, null, call, t);
            }
        });
    }

    /**
     * Deletes a vehicle using only the filter's getModelName(), the same value fetchVehicle sends
     * to look a vehicle up. A filter built for fetching one vehicle therefore identifies the same
     * vehicle for deletion, and any other filter values are ignored.
     */
    public void deleteVehicle(final Context context, SearchFilter filter, final ItemListener<ApiResponse> listener) {
        StockRouter router = createService(StockRouter.class, context, true);
        // No local check guards the model name, so whatever the filter holds, including null, is
        // passed straight to the router call.
        router.deleteVehicle(filter.getModelName()).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse  response) {
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onError(String errorBody) {
                        listener.onError(errorBody);
                    }

                    @Override
                    public void onError(String errorMessage, ErrorType errorType) {
                        listener.onError(errorMessage, errorType);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                ErrorType errorType = getErrorType(t);
                listener.onError(getErrorMessage(context, t), errorType);

                if (errorType == ErrorType.SERVER)
                    logError(context, null, call, t);
            }
        });
    }

    /**
     * The vehicle id and photo ids are passed straight through. An empty or duplicated id list is
     * sent as given, since nothing here checks it.
     */
    public void deleteVehiclePhotos(final Context context, String vehicleId, List<String> photoIds, final ItemListener<ApiResponse> listener) {
        StockRouter router = createService(StockRouter.class, context, true);
        // Both arguments go to a single router call, so the whole photo list is one request and
        // gets one outcome, not one per photo id.
        router.deleteVehiclePhotos(vehicleId, photoIds).enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse  response) {
                        // The listener receives the untyped envelope. A delete has no content to
                        // unwrap, as with the other ApiResponse-only methods.
                        listener.onSuccess(response);
                    }

                    @Override
                    public void onError(String errorBody) {
                        listener.onError(errorBody);
                    }

                    @Override
                    public void onError(String errorMessage, ErrorType errorType) {
                        listener.onError(errorMessage, errorType);
                    }
                });
            }

            // A transport failure here says nothing about which photos, if any, were removed,
            // because no response body was received.
            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                ErrorType errorType = getErrorType(t);
                listener.onError(getErrorMessage(context, t), errorType);

                // Only SERVER failures are logged, the same as in every other method in this
                // class.
                if (errorType == ErrorType.SERVER)
                    logError(context, null, call, t);
            }
        });
    }

}
