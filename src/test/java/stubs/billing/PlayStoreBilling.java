/*
 * Stand-in for the Play Store's billing service (there is no Play Store here), for the served Play
 * Billing 7.1.1 client, which the app keeps: install() puts, where the client looks for the store,
 * a service (com.android.vending's InAppBillingService, bound through Robolectric) answering the
 * client's calls on the store's interface (IInAppBillingService; its R8 names in the client, zzan),
 * and plays the store's purchase screen when the client's ProxyBillingActivity opens it.
 * It answers UNPAID: billing and subscriptions are supported; product details are those of the
 * catalogue that the start or a test hands in, for exactly the product ids asked for; the purchases
 * owned start empty; the purchase screen is left without paying (the app's listener hears
 * USER_CANCELED). Only a test may call setPaid(true): the screen then reports a purchase of the
 * chosen product with a new token, which the store counts as owned from then on.
 */
package stubs.billing;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.android.billingclient.api.ProxyBillingActivity;
import com.google.android.gms.internal.play_billing.zzaa;
import com.google.android.gms.internal.play_billing.zzac;
import com.google.android.gms.internal.play_billing.zzae;
import com.google.android.gms.internal.play_billing.zzag;
import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.internal.play_billing.zzak;
import com.google.android.gms.internal.play_billing.zzan;
import com.google.android.gms.internal.play_billing.zzap;
import com.google.android.gms.internal.play_billing.zzy;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public final class PlayStoreBilling {

    /** One subscription of the store's catalogue: its product id, base plan price and period, offer token. */
    public static final class Product {
        public final String id;
        public final long priceMicros;
        public final String currency;
        /** ISO 8601 billing period, e.g. P1M, P1Y. */
        public final String period;
        public final String offerToken;

        public Product(String id, long priceMicros, String currency, String period, String offerToken) {
            this.id = id;
            this.priceMicros = priceMicros;
            this.currency = currency;
            this.period = period;
            this.offerToken = offerToken;
        }
    }

    static final String STORE = "com.android.vending";
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String SERVICE = "com.google.android.finsky.billing.iab.InAppBillingService";
    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
            DEVELOPER_ERROR = 5, FEATURE_NOT_SUPPORTED = -2;

    private final Map<String, Product> catalogue = new LinkedHashMap<>();
    /** Purchases owned by the user, as the store's purchase JSON. */
    private final List<String> owned = Collections.synchronizedList(new ArrayList<>());
    /** Product ids of the purchase screens opened, in order. */
    public final List<String> purchaseScreens = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger orders = new AtomicInteger();
    private volatile boolean paid;

    private PlayStoreBilling(Product... products) {
        for (Product product : products) catalogue.put(product.id, product);
    }

    /** Puts the store, with this catalogue, where the app's billing client looks for it. */
    public static PlayStoreBilling install(Product... products) {
        PlayStoreBilling store = new PlayStoreBilling(products);
        Application app = RuntimeEnvironment.getApplication();
        Intent query = new Intent(BIND).setPackage(STORE);
        ResolveInfo resolve = new ResolveInfo();
        resolve.serviceInfo = new ServiceInfo();
        resolve.serviceInfo.packageName = STORE;
        resolve.serviceInfo.name = SERVICE;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(query, resolve);
        ComponentName service = new ComponentName(STORE, SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage(STORE).setComponent(service), service, store.new Service());
        return store;
    }

    /** For tests only: whether the user pays on the purchase screen. */
    public void setPaid(boolean pays) {
        paid = pays;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private Bundle productDetails(String type, Bundle asked) {
        Bundle bundle = response(OK);
        ArrayList<String> details = new ArrayList<>();
        ArrayList<String> ids = asked.getStringArrayList("ITEM_ID_LIST");
        for (String id : ids == null ? new ArrayList<String>() : ids) {
            Product product = catalogue.get(id);
            if (product != null && "subs".equals(type)) details.add(productJson(product));
        }
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    private Bundle purchases(String type) {
        Bundle bundle = response(OK);
        ArrayList<String> items = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        synchronized (owned) {
            for (String json : owned) {
                if (!"subs".equals(type)) break;
                try {
                    items.add(new JSONObject(json).getString("productId"));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                data.add(json);
                // The store signs with its key; there is none here, and the app checks no signature.
                signatures.add("");
            }
        }
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    /** The buy intent for [sku]: the store's purchase screen, which it plays once the client opens it. */
    private Bundle buyIntent(String sku, String type, Bundle extras) {
        Product product = catalogue.get(sku);
        ArrayList<String> tokens = extras == null ? null : extras.getStringArrayList("SKU_OFFER_ID_TOKEN_LIST");
        if (product == null || !"subs".equals(type)) return response(ITEM_UNAVAILABLE);
        if (tokens == null || !tokens.contains(product.offerToken)) return response(DEVELOPER_ERROR);
        Application app = RuntimeEnvironment.getApplication();
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage(STORE).putExtra("sku", sku);
        Bundle bundle = response(OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, orders.get(), screen, PendingIntent.FLAG_IMMUTABLE));
        new Handler(Looper.getMainLooper()).post(() -> purchaseScreen(product));
        return bundle;
    }

    /**
     * The client has started its ProxyBillingActivity with the buy intent: it is created, opens the
     * store's screen, and gets the screen's result: paid, a purchase; else cancelled.
     */
    private void purchaseScreen(Product product) {
        Intent proxy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (proxy == null || proxy.getComponent() == null
                || !ProxyBillingActivity.class.getName().equals(proxy.getComponent().getClassName())) {
            throw new IllegalStateException("the billing client opened no ProxyBillingActivity: " + proxy);
        }
        purchaseScreens.add(product.id);
        Activity activity = Robolectric.buildActivity(ProxyBillingActivity.class, proxy).setup().get();
        Intent result = new Intent();
        int resultCode = Activity.RESULT_CANCELED;
        if (paid) {
            String json = purchaseJson(product);
            owned.add(json);
            result.putExtra("RESPONSE_CODE", OK);
            result.putStringArrayListExtra("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Collections.singletonList(json)));
            result.putStringArrayListExtra("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Collections.singletonList("")));
            resultCode = Activity.RESULT_OK;
        } else {
            result.putExtra("RESPONSE_CODE", USER_CANCELED);
        }
        try {
            Method onActivityResult = ProxyBillingActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, 100, resultCode, result);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private String productJson(Product product) {
        try {
            JSONObject phase = new JSONObject()
                    .put("priceAmountMicros", product.priceMicros)
                    .put("priceCurrencyCode", product.currency)
                    .put("formattedPrice", product.currency + " " + product.priceMicros / 1_000_000.0)
                    .put("billingPeriod", product.period)
                    .put("recurrenceMode", 1);
            JSONObject offer = new JSONObject()
                    .put("basePlanId", product.id)
                    .put("offerIdToken", product.offerToken)
                    .put("pricingPhases", new JSONArray().put(phase))
                    .put("offerTags", new JSONArray());
            return new JSONObject()
                    .put("productId", product.id)
                    .put("type", "subs")
                    .put("title", product.id)
                    .put("name", product.id)
                    .put("description", product.id)
                    .put("packageName", RuntimeEnvironment.getApplication().getPackageName())
                    .put("subscriptionOfferDetails", new JSONArray().put(offer))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String purchaseJson(Product product) {
        int order = orders.incrementAndGet();
        try {
            return new JSONObject()
                    .put("orderId", "GPA.0000-" + order)
                    .put("packageName", RuntimeEnvironment.getApplication().getPackageName())
                    .put("productId", product.id)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", product.id + "." + order + "." + Long.toHexString(System.nanoTime()))
                    .put("quantity", 1)
                    .put("autoRenewing", true)
                    .put("acknowledged", false)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The store's service, on its interface as the client names it (R8 names; the store's own
     * names in the comments). Calls the app does not make answer FEATURE_NOT_SUPPORTED.
     */
    private final class Service extends Binder implements zzan {
        Service() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** isBillingSupported(apiVersion, packageName, type): up to API 23, in-app and subscriptions. */
        @Override
        public int zzy(int apiVersion, String packageName, String type) {
            return apiVersion <= 23 && ("subs".equals(type) || "inapp".equals(type)) ? OK : BILLING_UNAVAILABLE;
        }

        /** isBillingSupportedExtraParams(apiVersion, packageName, type, extraParams). */
        @Override
        public int zzc(int apiVersion, String packageName, String type, Bundle extraParams) {
            return zzy(apiVersion, packageName, type);
        }

        /** getSkuDetailsExtraParams(apiVersion, packageName, type, skusBundle, extraParams). */
        @Override
        public Bundle zzl(int apiVersion, String packageName, String type, Bundle skus, Bundle extraParams) {
            return productDetails(type, skus);
        }

        /** getSkuDetails(apiVersion, packageName, type, skusBundle). */
        @Override
        public Bundle zzk(int apiVersion, String packageName, String type, Bundle skus) {
            return productDetails(type, skus);
        }

        /** getPurchasesExtraParams(apiVersion, packageName, type, continuationToken, extraParams). */
        @Override
        public Bundle zzj(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
            return purchases(type);
        }

        /** getPurchases(apiVersion, packageName, type, continuationToken). */
        @Override
        public Bundle zzi(int apiVersion, String packageName, String type, String continuationToken) {
            return purchases(type);
        }

        /** getBuyIntentExtraParams(apiVersion, packageName, sku, type, developerPayload, extraParams). */
        @Override
        public Bundle zzg(int apiVersion, String packageName, String sku, String type, String payload, Bundle extraParams) {
            return buyIntent(sku, type, extraParams);
        }

        /** getBuyIntent(apiVersion, packageName, sku, type, developerPayload). */
        @Override
        public Bundle zzf(int apiVersion, String packageName, String sku, String type, String payload) {
            return buyIntent(sku, type, null);
        }

        @Override
        public int zza(int apiVersion, String packageName, String purchaseToken) {
            return FEATURE_NOT_SUPPORTED;
        }

        @Override
        public Bundle zzd(int apiVersion, String packageName, String type, Bundle bundle) {
            return response(FEATURE_NOT_SUPPORTED);
        }

        @Override
        public Bundle zze(int apiVersion, String packageName, String type, Bundle bundle) {
            return response(FEATURE_NOT_SUPPORTED);
        }

        @Override
        public Bundle zzh(int apiVersion, String packageName, String type, String token, Bundle bundle) {
            return response(FEATURE_NOT_SUPPORTED);
        }

        @Override
        public void zzm(int apiVersion, String packageName, Bundle bundle, zzy callback) {
        }

        @Override
        public void zzn(int apiVersion, String packageName, Bundle bundle, zzaa callback) {
        }

        @Override
        public void zzo(int apiVersion, String packageName, Bundle bundle, zzac callback) {
        }

        @Override
        public void zzp(int apiVersion, String packageName, Bundle bundle, zzae callback) {
        }

        @Override
        public void zzq(int apiVersion, String packageName, Bundle bundle, zzag callback) {
        }

        @Override
        public void zzr(int apiVersion, String packageName, Bundle bundle, zzai callback) {
        }

        @Override
        public void zzs(int apiVersion, String packageName, Bundle bundle, zzak callback) {
        }

        @Override
        public void zzt(int apiVersion, String packageName, Bundle bundle, zzap callback) {
        }
    }
}
