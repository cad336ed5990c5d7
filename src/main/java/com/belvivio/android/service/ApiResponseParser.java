/*
 * Turns API response text into model objects: parseResponse builds one object and parseList a
 * collection, each first optionally unwrapping the "data" member and then dispatching on the
 * requested class to that model's fromJson or listFromJson. Both parsers are static and touch no
 * instance state. An instance only carries a lock and a background listener, set through the
 * one-argument constructor or the setter.
 */
package com.belvivio.android.service;

import com.belvivio.android.api.Client;
import com.belvivio.android.api.Device;
import com.belvivio.android.api.Offer;
import com.belvivio.android.api.Payment;
import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.api.Refund;
import com.belvivio.android.api.Subscription;
import com.belvivio.android.api.Transaction;
import com.belvivio.android.listener.PMBackgroundListener;

import java.util.Collection;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseParser {
    /**
     * Created only by the one-argument constructor; after the no-argument constructor it stays
     * null, and getLock returns null.
     */
    public ReentrantLock lock;
    public PMBackgroundListener backgroundListener;

    /**
     * Thrown by both parsers when targetClass equals none of the eight model classes they test; it
     * carries no message.
     */
    public static final class UnsupportedTypeException extends Exception {
        private static final long serialVersionUID = -8846198328433710619L;
    }

    /**
     * Its constructor is private, so only code inside ApiResponseParser can create one.
     */
    public static final class ResponseParseError extends RuntimeException {
        private static final long serialVersionUID = -784704650486706835L;

        private ResponseParseError(String description) {
            super(description);
        }
    }

    public ApiResponseParser() {
    }

    public static <T extends Object> T parseResponse(String response,
            Class<T> targetClass, boolean isDataWrapped) throws JSONException,
            UnsupportedTypeException {
        // NOTE when isDataWrapped is set, the input is expected in the form
        // {"data":"json object/list"}

        String jsonResult = null;
        // A wrapped response must be a JSON object with a "data" key, whose value is turned back
        // into text for the model parser, e.g. {"data":{"id":"x"}} yields {"id":"x"}; a missing
        // key makes get throw JSONException.
        if (isDataWrapped) {
            JSONObject container = new JSONObject(response);
            jsonResult = container.get("data").toString();
        } else {
            jsonResult = response;
        }

        Object result = null;
        // Matching uses exact class equality, so a subclass of a model class is not matched and
        // ends in UnsupportedTypeException.
        if (targetClass.equals(Transaction.class)) {
            result = Transaction.fromJson(jsonResult);
        } else if (targetClass.equals(Refund.class)) {
            result = Refund.fromJson(jsonResult);
        } else if (targetClass.equals(Client.class)) {
            result = Client.fromJson(jsonResult);
        } else if (targetClass.equals(Preauthorization.class)) {
            result = Preauthorization.fromJson(jsonResult);
        } else if (targetClass.equals(Subscription.class)) {
            result = Subscription.fromJson(jsonResult);
        } else if (targetClass.equals(Payment.class)) {
            result = Payment.fromJson(jsonResult);
        } else if (targetClass.equals(Offer.class)) {
            result = Offer.fromJson(jsonResult);
        } else if (targetClass.equals(Device.class)) {
            result = Device.fromJson(jsonResult);
        } else {
            throw new UnsupportedTypeException();
        }

        // Unchecked cast; it holds because each branch calls the parser of the very class it
        // tested.
        return (T) result;
    }

    public static <T extends Object> Collection<T> parseList(String response,
            Class<T> targetClass, boolean isDataWrapped) throws JSONException,
            UnsupportedTypeException {
        // NOTE when isDataWrapped is set, the input is expected in the form
        // {"data":"json object/list"}

        String jsonResult = null;
        if (isDataWrapped) {
            JSONObject container = new JSONObject(response);
            jsonResult = container.get("data").toString();
        } else {
            jsonResult = response;
        }

        Collection<T> result = null;
        // jsonResult must be JSON array text here; for a wrapped list response that means "data"
        // holds an array. For Payment, Preauthorization, Refund and Subscription, one element that
        // fails to parse fails the whole call.
        if (targetClass.equals(Transaction.class)) {
            result = (Collection<T>) Transaction.listFromJson(jsonResult);
        } else if (targetClass.equals(Refund.class)) {
            result = (Collection<T>) Refund.listFromJson(jsonResult);
        } else if (targetClass.equals(Client.class)) {
            result = (Collection<T>) Client.listFromJson(jsonResult);
        } else if (targetClass.equals(Preauthorization.class)) {
            result = (Collection<T>) Preauthorization.listFromJson(jsonResult);
        } else if (targetClass.equals(Subscription.class)) {
            result = (Collection<T>) Subscription.listFromJson(jsonResult);
        } else if (targetClass.equals(Payment.class)) {
            result = (Collection<T>) Payment.listFromJson(jsonResult);
        } else if (targetClass.equals(Offer.class)) {
            result = (Collection<T>) Offer.listFromJson(jsonResult);
        } else if (targetClass.equals(Device.class)) {
            result = (Collection<T>) Device.listFromJson(jsonResult);
        } else {
            throw new UnsupportedTypeException();
        }

        return result;
    }

    /**
     * Here the lock is made; the listener can be swapped later through setBackgroundListener
     * without replacing the lock.
     */
    public ApiResponseParser(PMBackgroundListener backgroundListener) {
        super();
        lock = new ReentrantLock();
        this.backgroundListener = backgroundListener;
    }

    public PMBackgroundListener getBackgroundListener() {
        return backgroundListener;
    }

    public void setBackgroundListener(
            PMBackgroundListener backgroundListener) {
        this.backgroundListener = backgroundListener;
    }

    public ReentrantLock getLock() {
        return lock;
    }
}
