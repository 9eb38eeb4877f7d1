/*
 * Fetches the lookup data for vehicle listings (categories, brands, models, versions, colors,
 * fuels and accessory options) from the backend and hands each result to a caller-supplied
 * listener. Every public method takes the same path: it builds a VehicleRouter through the
 * inherited createService, enqueues one asynchronous Retrofit call, and routes the outcome. A
 * received HTTP response goes to ApiResponseHandler.handleResponseDefault, whose callback unwraps
 * the ApiResponse content or forwards its error. A transport failure is classified by
 * getErrorType, reported to the listener with a message, and logged only for the SERVER type.
 * VehicleService declares no fields, and none of its methods calls another.
 */
package br.com.renvelia.revendas.service.api;

import android.content.Context;

import br.com.renvelia.revendas.model.ApiResponse;
import br.com.renvelia.revendas.model.Brand;
import br.com.renvelia.revendas.model.Category;
import br.com.renvelia.revendas.model.CarModel;
import br.com.renvelia.revendas.model.ParentModel;
import br.com.renvelia.revendas.model.ColorOption;
import br.com.renvelia.revendas.model.FuelOption;
import br.com.renvelia.revendas.model.SearchFilter;
import br.com.renvelia.revendas.model.VehicleOptions;
import br.com.renvelia.revendas.service.api.listener.ItemCallback;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ApiResponseHandler;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment.ErrorType;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VehicleService extends ApiClient {

    /**
     * Requests the category list with no query arguments. The result arrives later through the
     * listener, because the method returns as soon as the call is enqueued. The listener must be
     * non-null, since every callback path calls it.
     */
    public void loadCategories(final Context context, SearchFilter filter, final ItemListener<List<Category>> listener){
        VehicleRouter vehicleRouter =
                createService(VehicleRouter.class, context, true);

        // enqueue sends the request in the background and returns at once. Retrofit then calls
        // exactly one of onResponse or onFailure for this call.
        vehicleRouter.getCategories().enqueue(new Callback<ApiResponse<List<Category>>>() {

            @Override
            public void onResponse(Call<ApiResponse<List<Category>>> call, Response<ApiResponse<List<Category>>> response) {
                // Any HTTP response, including error statuses, lands here, and
                // handleResponseDefault decides whether it counts as success. The anonymous
                // ItemCallback adapts the ApiResponse wrapper to the listener, which is typed on
                // the bare list.
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse<List<Category>>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<Category>> apiResponse) {
                        // getContent unwraps the payload, so callers receive the List<Category>
                        // rather than the ApiResponse envelope.
                        listener.onSuccess(apiResponse.getContent());
                    }

                    @Override
                    public void onError(String error) {
                        listener.onError(error);
                    }

                    @Override
                    public void onError(String error, ErrorType errorType) {
                        // Forwarding the ErrorType alongside the message lets the caller choose
                        // how to present the error, for example which kind of connection dialog to
                        // show.
                        listener.onError(error, errorType);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Category>>> call, Throwable throwable) {
                // onFailure covers cases where no usable response was produced, such as a network
                // exception or a failure while building the request or reading the response.
                // getErrorType turns the throwable into an ErrorType category.
                ErrorType errorType = getErrorType(throwable);
                listener.onError(getErrorMessage(context, throwable), errorType);

                // Only failures classified as SERVER are logged. Other categories reach the
                // listener but are not recorded by logError.
                if(errorType == ErrorType.SERVER)
                    logError(context, null, call, throwable);
            }
        });
    }

    /**
     * Requests brands for the filter's starting year. The filter must be non-null, because
     * getYearFrom is read on the calling thread before anything is enqueued.
     */
    public void loadBrands(final Context context, SearchFilter filter, final ItemListener<List<Brand>> listener){
        VehicleRouter vehicleRouter =
                createService(VehicleRouter.class, context, true);

        // The year value is handed straight to the router, so whatever getYearFrom returns,
        // including null if its type allows it, is what the request carries.
        vehicleRouter.getBrands(filter.getYearFrom()).enqueue(new Callback<ApiResponse<List<Brand>>>() {

            @Override
            public void onResponse(Call<ApiResponse<List<Brand>>> call, Response<ApiResponse<List<Brand>>> response) {
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse<List<Brand>>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<Brand>> apiResponse) {
                        // On success the listener receives the List<Brand> from the response
                        // content.
                        listener.onSuccess(apiResponse.getContent());
                    }

                    @Override
                    public void onError(String error) {
                        listener.onError(error);
                    }

                    @Override
                    public void onError(String error, ErrorType errorType) {
                        listener.onError(error, errorType);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse<List<Brand>>> call, Throwable throwable) {
                ErrorType errorType = getErrorType(throwable);
                // The error message is built from the throwable by getErrorMessage using the
                // context, and it is delivered together with its type.
                listener.onError(getErrorMessage(context, throwable), errorType);

                if(errorType == ErrorType.SERVER)
                    logError(context, null, call, throwable);
            }
        });
    }

    /**
     * Requests models that match the filter's keyword. As with brands, the filter must be non-null
     * when this method is called.
     */
    public void loadModels(final Context context, SearchFilter filter, final ItemListener<List<ParentModel>> listener){
        VehicleRouter vehicleRouter =
                createService(VehicleRouter.class, context, true);

        vehicleRouter.getModels(filter.getKeyword()).enqueue(new Callback<ApiResponse<List<ParentModel>>>() {

            @Override
            public void onResponse(Call<ApiResponse<List<ParentModel>>> call, Response<ApiResponse<List<ParentModel>>> response) {
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse<List<ParentModel>>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<ParentModel>> apiResponse) {
                        // The listener receives the matched List<ParentModel> unwrapped from the
                        // ApiResponse.
                        listener.onSuccess(apiResponse.getContent());
                    }

                    @Override
                    public void onError(String error) {
                        listener.onError(error);
                    }

                    @Override
                    public void onError(String error, ErrorType errorType) {
                        listener.onError(error, errorType);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse<List<ParentModel>>> call, Throwable throwable) {
                ErrorType errorType = getErrorType(throwable);
                listener.onError(getErrorMessage(context, throwable), errorType);

                if(errorType == ErrorType.SERVER)
                    logError(context, null, call, throwable);
            }
        });
    }

    /**
     * The version query sent to the router is the value of filter.getBrandName(). The list that
     * comes back contains CarModel items rather than ParentModel items.
     */
    public void loadVersions(final Context context, SearchFilter filter, final ItemListener<List<CarModel>> listener) {
        VehicleRouter vehicleRouter =
                createService(VehicleRouter.class, context, true);

        // The versions are fetched for the filter's modelId. This is the step after loadModels, so
        // the model id normally comes from a ParentModel picked from that list. The filter must be
        // non-null.
        vehicleRouter.getVersions(filter.getBrandName()).enqueue(new Callback<ApiResponse<List<CarModel>>>() {

            @Override
            public void onResponse(Call<ApiResponse<List<CarModel>>> call, Response<ApiResponse<List<CarModel>>> response) {
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse<List<CarModel>>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<CarModel>> apiResponse) {
                        // Versions reach the listener as a List<CarModel> taken from the response
                        // content.
                        listener.onSuccess(apiResponse.getContent());
                    }

                    @Override
                    public void onError(String error) {
                        listener.onError(error);
                    }

                    @Override
                    public void onError(String error, ErrorType errorType) {
                        listener.onError(error, errorType);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse<List<CarModel>>> call, Throwable throwable) {
                ErrorType errorType = getErrorType(throwable);
                // Failure handling here is identical to the other loaders: classify, report, then
                // log only SERVER errors.
                listener.onError(getErrorMessage(context, throwable), errorType);

                if(errorType == ErrorType.SERVER)
                    logError(context, null, call, throwable);
            }
        });
    }

    /**
     * Takes no filter because the color request has no parameters. Every call asks for the same
     * full list.
     */
    public void loadColors(final Context context, final ItemListener<List<ColorOption>> listener){
        VehicleRouter vehicleRouter =
                createService(VehicleRouter.class, context, true);

        vehicleRouter.getColors().enqueue(new Callback<ApiResponse<List<ColorOption>>>() {

            @Override
            public void onResponse(Call<ApiResponse<List<ColorOption>>> call, Response<ApiResponse<List<ColorOption>>> response) {
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse<List<ColorOption>>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<ColorOption>> apiResponse) {
                        // On success the listener receives the List<ColorOption>.
                        listener.onSuccess(apiResponse.getContent());
                    }

                    @Override
                    public void onError(String error) {
                        listener.onError(error);
                    }

                    @Override
                    public void onError(String error, ErrorType errorType) {
                        listener.onError(error, errorType);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse<List<ColorOption>>> call, Throwable throwable) {
                ErrorType errorType = getErrorType(throwable);
                listener.onError(getErrorMessage(context, throwable), errorType);

                // Errors outside the SERVER category, such as connectivity problems, are only
                // passed to the listener.
                if (errorType == ErrorType.SERVER)
                    logError(context, null, call, throwable);
            }
        });
    }

    /**
     * Like loadColors, this issues a parameterless request, here for the fuel options.
     */
    public void loadFuels(final Context context, final ItemListener<List<FuelOption>> listener){
        VehicleRouter vehicleRouter =
                createService(VehicleRouter.class, context, true);

        vehicleRouter.getFuels().enqueue(new Callback<ApiResponse<List<FuelOption>>>() {

            @Override
            public void onResponse(Call<ApiResponse<List<FuelOption>>> call, Response<ApiResponse<List<FuelOption>>> response) {
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse<List<FuelOption>>>() {
                    @Override
                    public void onSuccess(ApiResponse<List<FuelOption>> apiResponse) {
                        // The fuel list is unwrapped from the ApiResponse before delivery.
                        listener.onSuccess(apiResponse.getContent());
                    }

                    @Override
                    public void onError(String error) {
                        listener.onError(error);
                    }

                    @Override
                    public void onError(String error, ErrorType errorType) {
                        listener.onError(error, errorType);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse<List<FuelOption>>> call, Throwable throwable) {
                ErrorType errorType = getErrorType(throwable);
                listener.onError(getErrorMessage(context, throwable), errorType);

                // Only a SERVER classification triggers logError for a failed fuel request.
                if (errorType == ErrorType.SERVER)
                    logError(context, null, call, throwable);
            }
        });
    }

    /**
     * Sends two values from the filter: the starting year and the sort direction. The result is a
     * single VehicleOptions object rather than a list. The filter must be non-null.
     */
    public void loadAccessories(final Context context, SearchFilter filter, final ItemListener<VehicleOptions> listener){
        VehicleRouter vehicleRouter =
                createService(VehicleRouter.class, context, true);

        // Both filter values are read before enqueueing. Changing the filter afterwards does not
        // affect a request that is already in flight.
        vehicleRouter.getAccessories(filter.getYearFrom(), filter.getSortAscending()).enqueue(new Callback<ApiResponse<VehicleOptions>>() {

            @Override
            public void onResponse(Call<ApiResponse<VehicleOptions>> call, Response<ApiResponse<VehicleOptions>> response) {
                ApiResponseHandler.handleResponseDefault(context, call, response, new ItemCallback<ApiResponse<VehicleOptions>>() {
                    @Override
                    public void onSuccess(ApiResponse<VehicleOptions> apiResponse) {
                        // getContent yields one VehicleOptions instance, which is passed to the
                        // listener unchanged.
                        listener.onSuccess(apiResponse.getContent());
                    }

                    @Override
                    public void onError(String error) {
                        listener.onError(error);
                    }

                    @Override
                    public void onError(String error, ErrorType errorType) {
                        listener.onError(error, errorType);
                    }
                });
            }

            @Override
            public void onFailure(Call<ApiResponse<VehicleOptions>> call, Throwable throwable) {
                ErrorType errorType = getErrorType(throwable);
                // The listener is notified with the message and type before the optional
                // server-error logging.
                listener.onError(getErrorMessage(context, throwable), errorType);

                // As in every loader here, logError gets null as its second argument, along with
                // the failed call and its throwable.
                if (errorType == ErrorType.SERVER)
                    logError(context, null, call, throwable);
            }
        });
    }
}
