/*
 * Runs each payment operation by starting and binding to PMService and handing it one task object,
 * while holding the listeners and the background listener that the tasks report to. Each public
 * static operation checks its required arguments, builds a throwaway PMManager whose starter
 * creates the matching task, and calls bindToService. When the binding arrives, ServiceLink runs
 * the starter on a new thread, which calls service.startTask and then unbinds that one connection.
 * The listener set, the background holder and the foreground settings are static, so every caller
 * in the process shares them. The settings live in PMService itself.
 */
package com.belvivio.android.service;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.belvivio.android.api.Payment;
import com.belvivio.android.api.Preauthorization;
import com.belvivio.android.api.Transaction;
import com.belvivio.android.factory.PMPaymentMethod;
import com.belvivio.android.factory.PMPaymentParams;
import com.belvivio.android.listener.PMBackgroundListener;
import com.belvivio.android.listener.PMConsumePreauthListener;
import com.belvivio.android.listener.PMConsumeTransListener;
import com.belvivio.android.listener.PMGenerateTokenListener;
import com.belvivio.android.listener.PMGetPreauthListener;
import com.belvivio.android.listener.PMGetTransListener;
import com.belvivio.android.listener.PMInitListener;
import com.belvivio.android.listener.PMListNotConsPreauthsListener;
import com.belvivio.android.listener.PMListNotConsTransListener;
import com.belvivio.android.listener.PMListPaymentsListener;
import com.belvivio.android.listener.PMListPreauthsListener;
import com.belvivio.android.listener.PMListTransListener;
import com.belvivio.android.listener.PMNewDeviceIdListener;
import com.belvivio.android.listener.PMPaymentDeletedListener;
import com.belvivio.android.listener.PMPaymentSavedListener;
import com.belvivio.android.listener.PMPaymentsAvailListener;
import com.belvivio.android.listener.PMPreauthListener;
import com.belvivio.android.listener.PMResetPaymentsListener;
import com.belvivio.android.listener.PMTransListener;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class PMManager {

    /**
     * Callback that each operation fills with the code that creates and starts its task. It runs
     * once per binding, on a worker thread, and gets the instance taken from the binder.
     */
    interface BelviVioAsyncStarter {

        /**
         * Called when service is started.
         * 
         * @param service
         *            {@link PMService} started impl
         */
        void onStarted(PMService service);

    }

    /**
     * Connection object for one binding. onServiceConnected reads the running service, starts the
     * task off the calling thread and then drops this binding, so each operation holds its binding
     * only until its task has been handed to the service.
     */
    private final class ServiceLink implements ServiceConnection {

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder binder) {

            // The binder must be PMService.LocalBinder, or this cast throws ClassCastException.
            // The instance is stored in the outer field so the worker thread and
            // onServiceDisconnected share it.
            service = ((PMService.LocalBinder) binder).service;

            // runs the starter asynchronously
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // The field is read again inside the thread. If onServiceDisconnected has
                    // cleared it first, the starter is skipped and no task is started, but the
                    // connection is still unbound below. The task thus runs on this new thread
                    // rather than on the thread that delivered the connection.
                    if (service != null) {
                        starter.onStarted(service);
                    }
                    // destroy connection after the task is started
                    context.getApplicationContext().unbindService(connection);
                }
            }).start();
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            // Clears the stored instance so a worker thread that has not yet run skips its starter
            // instead of using a service that went away.
            service = null;
        }

    }

    /**
     * Gives tasks in this package a view of every registered listener of every type.
     * CopyOnWriteArraySet iterators walk a snapshot, so adding or removing a listener while tasks
     * iterate never throws ConcurrentModificationException. Those changes are only seen by
     * iterators made later. The iterator's remove is unsupported.
     */
    static Iterator<Object> listenerIterator() {
        return listeners.iterator();
    }

    /**
     * Every addListener overload puts the listener into the same untyped set, so telling the
     * listener kinds apart is left to whoever iterates. Adding the same instance twice keeps a
     * single entry, because the container is a set.
     */
    public static void addListener(final PMInitListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes by equals. Removing a listener that was never added does nothing.
     */
    public static void removeListener(final PMInitListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(final PMGenerateTokenListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final PMGenerateTokenListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(final PMPaymentSavedListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final PMPaymentSavedListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(final PMPaymentDeletedListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final PMPaymentDeletedListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(final PMListPaymentsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final PMListPaymentsListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(final PMResetPaymentsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final PMResetPaymentsListener listener) {
        listeners.remove(listener);
    }
	
	public static void addListener(final PMPaymentsAvailListener listener) {
		listeners.add(listener);
	}
	
	public static void removeListener(final PMPaymentsAvailListener listener) {
		listeners.remove(listener);
	}

    public static void addListener(final PMPreauthListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final PMPreauthListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(final PMGetPreauthListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final PMGetPreauthListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(final PMListPreauthsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final PMListPreauthsListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(final PMListNotConsPreauthsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final PMListNotConsPreauthsListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(final PMTransListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final PMTransListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(final PMGetTransListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final PMGetTransListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(final PMListTransListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final PMListTransListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(final PMListNotConsTransListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final PMListNotConsTransListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(final PMConsumePreauthListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final PMConsumePreauthListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(final PMConsumeTransListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final PMConsumeTransListener listener) {
        listeners.remove(listener);
    }

    public static void addListener(final PMNewDeviceIdListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(final PMNewDeviceIdListener listener) {
        listeners.remove(listener);
    }

    /**
     * set background listener 
     * @param listener background listener
     */
    public static synchronized void setBackgroundListener(final PMBackgroundListener listener) {
        // Replaces the holder with a new one for each call, so a later call drops the previous
        // listener rather than adding to it. The method is synchronized on the PMManager class,
        // but the getters below read the field without that lock.
        backgroundHolder = new BackgroundListenerHolder(listener);

    }

    /**
     * get current background listener
     * @return current listener 
     */
    public static PMBackgroundListener getBackgroundListener() {
        // Reads through the static holder, which stays null until setBackgroundListener has been
        // called. Calling this first throws NullPointerException.
        return backgroundHolder.getBackgroundListener();
    }

    /**
     * Lets tasks in this package reach the holder itself rather than only the listener it wraps.
     */
    static BackgroundListenerHolder getBackgroundHolder() {
        return backgroundHolder;
    }

    /**
     * Shared by every PMManager and every listener type, and kept for the life of the process
     * until each listener is removed. Writes copy the whole array, which suits a set that is read
     * on every callback and changed rarely.
     */
    private static CopyOnWriteArraySet<Object> listeners = new CopyOnWriteArraySet<Object>();

    /**
     * Set only by setBackgroundListener and read by tasks through getBackgroundHolder.
     */
    private static BackgroundListenerHolder backgroundHolder;

    /**
     * Always the application context, taken in the constructor, so the binding does not depend on
     * the lifetime of an Activity passed by the caller.
     */
    private Context context;

    /**
     * Holds the task-starting code for this single operation. Each instance gets exactly one
     * starter.
     */
    private BelviVioAsyncStarter starter;

    /**
     * Written on binding and cleared on disconnection, then read from the worker thread made in
     * ServiceLink.
     */
    private PMService service;

    /**
     * Must be assigned before bindService is called, because the worker thread unbinds exactly
     * this object once the starter returns.
     */
    private ServiceLink connection;

    /**
     * Private, so the only way in is the static operations, each of which creates and binds a
     * fresh instance.
     */
    private PMManager(final Context c, final BelviVioAsyncStarter starter) {

        // A null context and a context without an application context both end with the same
        // IllegalArgumentException. This happens after each operation's own argument checks, so
        // those errors are reported first.
        if (c == null || c.getApplicationContext() == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }

        context = c.getApplicationContext();
        this.starter = starter;
    }

    /**
     * Creates preauthorization with a token. <br/>
     * This calls asynchronously. <br/>
     * 
     * @param context
     * @param token
     *            token
     * @param parameters
     *            parameters
     * @param foreground
     *            show/hide progress dialog
     */
    public static void preauthorization(final Context context, final String token, final PMPaymentParams parameters, final boolean foreground) {

        // Arguments are checked on the caller's thread before any binding, so a null argument
        // fails here at once instead of inside the service later.
        checkNotNull(token, "token");
        checkNotNull(parameters, "parameters");

        // Both preauthorization overloads use CreatePreauthorizationTask, one with a token and one
        // with a payment method. The task is built only later, on the worker thread, from the
        // captured caller context and arguments.
        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                service.startTask(new CreatePreauthorizationTask(context, token, parameters, foreground));
            }
        });
        manager.bindToService();
    }

    /**
     * Creates preauthorization with an existing payment. <br/>
     * This calls asynchronously. <br/>
     * 
     * @param context
     * @param paymentId
     *            id of the payment
     * @param parameters
     *            parameters
     * @param foreground
     *            show/hide progress dialog
     */
    public static void preauthorizationWithPayment(final Context context, final String paymentId, final PMPaymentParams parameters, final boolean foreground) {

        checkNotNull(paymentId, "paymentId");
        checkNotNull(parameters, "parameters");

        // Starts PreauthorizationCreateTask with the stored payment's id.
        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {

                service.startTask(new PreauthorizationCreateTask(context, paymentId, parameters, foreground));

            }
        });
        manager.bindToService();
    }

    /**
     * Creates preauthorization with an existing payment. <br/>
     * This calls asynchronously. <br/>
     * 
     * @param context
     * @param payment
     *            represents an existing payment
     * @param parameters
     *            parameters
     * @param foreground
     *            show/hide progress dialog
     */
    public static void preauthorizationWithPayment(final Context context, final Payment payment, final PMPaymentParams parameters, final boolean foreground) {

        checkNotNull(payment, "payment");
        checkNotNull(parameters, "parameters");

        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // payment.getId() is evaluated only when the service has connected, on the worker
                // thread, so it reads the Payment object as it is at that moment. Only the Payment
                // itself was checked for null.
                service.startTask(new PreauthorizationCreateTask(context, payment.getId(), parameters, foreground));
            }
        });
        manager.bindToService();
    }

    /**
     * process transaction
     * 
     * @param context
     *            context
     * @param token
     *            token
     * @param parameters
     *            parameters
     * @param foreground
     *            true means to open Progress dialog
     */
    public static void transaction(final Context context, final String token, final PMPaymentParams parameters, final boolean foreground) {

        checkNotNull(token, "token");
        checkNotNull(parameters, "parameters");

        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // Both transaction overloads, with a token and with a payment method, start
                // PaymentTransactionTask.
                service.startTask(new PaymentTransactionTask(context, token, parameters, foreground));
            }
        });
        manager.bindToService();
    }

    /**
     * Starts new transaction.
     * 
     * @param context
     * @param paymentId
     * @param parameters
     * @param foreground
     *            show/hide progress dialog
     */
    public static void transactionWithPayment(final Context context, final String paymentId, final PMPaymentParams parameters, final boolean foreground) {

        checkNotNull(paymentId, "paymentId");
        checkNotNull(parameters, "parameters");

        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // Starts TransactionCreateTask with a stored payment's id. The Payment overload
                // below delegates to the same task.
                service.startTask(new TransactionCreateTask(context, paymentId, parameters, foreground));
            }
        });
        manager.bindToService();
    }

    /**
     * starts new transaction
     * 
     * @param context
     *            application context
     * @param payment
     *            represents an existing payment
     * @param parameters
     *            transaction parameters
     * @param foreground
     *            show/hide progress dialog
     */
    public static void transactionWithPayment(final Context context, final Payment payment, final PMPaymentParams parameters, final boolean foreground) {

        checkNotNull(payment, "payment");
        checkNotNull(parameters, "parameters");

        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // As with preauthorization, the id is read from the Payment only when the service
                // has connected.
                service.startTask(new TransactionCreateTask(context, payment.getId(), parameters, foreground));
            }

        });
        manager.bindToService();
    }

    /**
     * 
     * Saves a payment to the safe store.
     * 
     * @param c
     *            context
     * @param payment
     *            payment to save
     * @param cardStorePassword
     *            password for card store
     */
    public static void savePayment(final Context c, final Payment payment, final String cardStorePassword) {

        checkNotNull(payment, "payment");
        // The failure message names the argument "password", not the parameter name
        // cardStorePassword.
        checkNotNull(cardStorePassword, "password");

        final PMManager manager = new PMManager(c, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // The Payment and the password go to SavePaymentTask unchanged.
                service.startTask(new SavePaymentTask(c, payment, cardStorePassword));
            }
        });
        manager.bindToService();
    }

    /**
     * deletes payment from safe store
     * 
     * @param c
     *            application context
     * @param payment
     *            the payment to be removed
     * @param cardStorePassword
     *            store password
     */
    public static void deletePayment(final Context c, final Payment payment, final String cardStorePassword) {

        checkNotNull(payment, "payment");
        checkNotNull(cardStorePassword, "password");

        final PMManager manager = new PMManager(c, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // The Payment overload passes the object itself to DeletePaymentTask, while the
                // overload below passes only an id string.
                service.startTask(new DeletePaymentTask(c, payment, cardStorePassword));
            }
        });
        manager.bindToService();
    }

    /**
     * deletes payment from safe store
     * 
     * @param c
     *            application context
     * @param paymentId
     *            the payment to be removed
     * @param cardStorePassword
     *            store password
     */
    public static void deletePayment(final Context c, final String paymentId, final String cardStorePassword) {

        checkNotNull(paymentId, "paymentId");
        checkNotNull(cardStorePassword, "password");

        final PMManager manager = new PMManager(c, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // Same task type as the Payment overload, built from the id string.
                service.startTask(new DeletePaymentTask(c, paymentId, cardStorePassword));
            }
        });
        manager.bindToService();
    }

    /**
     * returns a collection of Payments currently stored in the application.
     * 
     * @param c
     *            application context
     * @param cardStorePassword
     *            store password
     */
    public static void listPayments(final Context c, final String cardStorePassword) {

        checkNotNull(cardStorePassword, "password");

        final PMManager manager = new PMManager(c, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // Only the password is checked, because the call takes no other argument.
                service.startTask(new PaymentsTask(c, cardStorePassword));
            }
        });
        manager.bindToService();
    }
	
	/**
	 * checks whether payments are stored in the application.
	 * 
	 * @param c
	 *            application context
	 */
	public static void arePaymentsAvailable(final Context c) {

		final PMManager manager = new PMManager(c, new BelviVioAsyncStarter() {

			@Override
			public void onStarted(final PMService service) {
				// No argument check is made here, because the context is the only input and the
				// constructor validates it.
				service.startTask(new PaymentsAvailService(c));
			}
		});
		manager.bindToService();
	}
	
	/**
	 * Remove all saved payments data
	 * 
	 * @param c
	 *            application context
	 */
	public static void resetPayments(final Context c) {

		final PMManager manager = new PMManager(c, new BelviVioAsyncStarter() {

			@Override
			public void onStarted(final PMService service) {
				// Like arePaymentsAvailable, only the context is checked, by the constructor.
				service.startTask(new PaymentsResetService(c));
			}
		});
		manager.bindToService();
	}

    /**
     * Creates preauthorization with a payment method. <br/>
     * This calls asynchronously. <br/>
     * 
     * @param context
     * @param paymentMethod
     *            data to create preauthorization
     * @param parameters
     *            parameters
     * @param foreground
     *            show/hide progress dialog
     */
    public static void preauthorization(final Context context, final PMPaymentMethod paymentMethod, final PMPaymentParams parameters, final boolean foreground) {

        // The failure message names the argument "method", as in the transaction and generateToken
        // overloads.
        checkNotNull(paymentMethod, "method");
        checkNotNull(parameters, "parameters");

        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                service.startTask(new CreatePreauthorizationTask(context, paymentMethod, parameters, foreground));
            }
        });
        manager.bindToService();
    }

    /**
     * Start transaction. <br/>
     * This calls asynchronously. <br/>
     * 
     * @param context
     * @param paymentMethod
     *            - data to create transaction
     * @param parameters
     *            - some additional params
     */

    public static void transaction(final Context context, final PMPaymentMethod paymentMethod, final PMPaymentParams parameters, final boolean foreground) {

        checkNotNull(paymentMethod, "method");
        checkNotNull(parameters, "parameters");

        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // Passes the foreground flag to the task. The flag is a plain argument and does
                // not change the static foreground settings below.
                service.startTask(new PaymentTransactionTask(context, paymentMethod, parameters, foreground));
            }
        });
        manager.bindToService();
    }

    /**
     * Generates token. <br/>
     * 
     * @param context
     *            application context
     * @param paymentMethod
     *            contains payment information such as e.g. credit card or bank
     *            account
     * @param parameters
     *            additional parameters
     * @param mode
     *            service mode e.g. live or test mode
     * @param merchantPublicKey
     *            your merchants public key
     */
    public static void generateToken(final Context context, final PMPaymentMethod paymentMethod, final PMPaymentParams parameters, final PMService.ServiceMode mode, final String merchantPublicKey) {

        checkNotNull(paymentMethod, "method");
        checkNotNull(merchantPublicKey, "merchantPublicKey");
        // mode is checked last. When several arguments are null, the first failing check, for the
        // method, is the one reported.
        checkNotNull(mode, "mode");

        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // Passes the explicit mode and key to DefaultTokenTask. parameters is not checked,
                // so it may be null here.
                service.startTask(new DefaultTokenTask(context, paymentMethod, parameters, merchantPublicKey, mode));
            }
        });

        manager.bindToService();
    }

    /**
     * Generates token. <br/>
     * 
     * @param context
     *            where you call
     * @param paymentMethod
     *            contains payment information such as e.g. credit card or bank
     *            account
     * @param mode
     *            mode
     * @param merchantPublicKey
     *            your merchants public key
     */
    public static void generateToken(final Context context, final PMPaymentMethod paymentMethod, final PMService.ServiceMode mode, final String merchantPublicKey) {

        checkNotNull(paymentMethod, "method");
        checkNotNull(merchantPublicKey, "merchantPublicKey");
        checkNotNull(mode, "mode");

        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // Same as the overload above with no payment parameters, for which null is passed.
                service.startTask(new DefaultTokenTask(context, paymentMethod, null, merchantPublicKey, mode));
            }
        });

        manager.bindToService();
    }

    /**
     * Generates token. <br/>
     * 
     * @param context
     *            context you call (for example current
     *            {@link android.app.Activity})
     * @param paymentMethod
     *            contains payment information such as e.g. credit card or bank
     *            account
     * @param parameters
     *            additional parameters
     */
    public static void generateToken(final Context context, final PMPaymentMethod paymentMethod, final PMPaymentParams parameters) {

        // No mode or key is taken here. TokenService is given only the method and the optional
        // parameters.
        checkNotNull(paymentMethod, "method");

        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {

                service.startTask(new TokenService(context, paymentMethod, parameters));
            }
        });

        manager.bindToService();
    }

    /**
     * Generates token. <br/>
     */
    public static void generateToken(final Context context, final PMPaymentMethod paymentMethod) {

        // No argument is checked here, so a null paymentMethod reaches TokenService unchanged.
        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // null stands for "no payment parameters", matching the three-argument overload
                // called with null.
                service.startTask(new TokenService(context, paymentMethod, null));
            }
        });

        manager.bindToService();
    }

    /**
     * get List of transaction targeting your merchant
     * 
     * @param context
     */
    public static void listTransactions(final Context context) {

        // Lists need no argument beyond the context.
        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                service.startTask(new ListTransactionsTask(context));
            }
        });
        manager.bindToService();
    }

    /**
     * 
     * get one transaction by id
     * 
     * @param context
     * @param transactionId
     *            id of transaction
     */
    public static void getTransaction(final Context context, final String transactionId) {

        // The id is checked before binding, and getTransaction passes it to GetTransactionTask as
        // given.
        checkNotNull(transactionId, "transactionId");

        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                service.startTask(new GetTransactionTask(context, transactionId));
            }
        });
        manager.bindToService();
    }

    /**
     * get list of preauth
     * 
     * @param context
     */
    public static void listPreauthorizations(final Context context) {

        // Like listTransactions, this needs only the context.
        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                service.startTask(new ListPreauthorizationsTask(context));
            }
        });
        manager.bindToService();
    }

    /**
     * get one preauthorization
     * 
     * @param context
     * @param preauthorizationId
     *            id of preauthorizations to get
     */
    public static void getPreauthorization(final Context context, final String preauthorizationId) {

        checkNotNull(preauthorizationId, "preauthorizationId");

        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // Fetching one preauthorization goes through PreauthGetService rather than a class
                // named like the other tasks.
                service.startTask(new PreauthGetService(context, preauthorizationId));
            }
        });
        manager.bindToService();
    }

    /**
     * Initializes {@link PMManager}. <br/>
     * This calls asynchronously. <br/>
     * 
     * @param context
     * @param mode
     *            mode of service TEST or LIVE {@link PMService.ServiceMode}
     * @param merchantPublicKey
     *            public key of merchant
     * @param listener
     *            background listener instance, which you define
     * @param deviceId
     *            device id
     */
    public static void init(final Context context, final PMService.ServiceMode mode, final String merchantPublicKey, final PMBackgroundListener listener, final String deviceId) {
        // Only mode and merchantPublicKey are required. listener and deviceId may be null and go
        // to InitTask as they are.
        checkNotNull(mode, "mode");
        checkNotNull(merchantPublicKey, "merchantPublicKey");

        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // Init runs as one more task through the same bind-and-start path, so isInit
                // reports the PMService flag, which may not yet be set when this returns.
                service.startTask(new InitTask(context, mode, merchantPublicKey, listener, deviceId));
            }
        });
        manager.bindToService();
    }

    /**
     * get not consumed transactions
     * 
     * @param context
     */
    public static void getNotConsumedTransactions(final Context context) {
        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // Only the context is needed to ask for not-consumed transactions.
                service.startTask(new NotConsumedTransactionsService(context));
            }
        });
        manager.bindToService();
    }

    /**
     * get not consumed preauthorizations
     * 
     * @param context
     */
    public static void getNotConsumedPreauthorizations(final Context context) {
        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // Only the context is needed to ask for not-consumed preauthorizations.
                service.startTask(new NonConsumedPreauthsTask(context));
            }
        });
        manager.bindToService();
    }

    /**
     * consume one transaction
     * 
     * @param context
     * @param transactionId
     *            id of transaction for consuming
     */
    public static void consumeTransaction(final Context context, final String transactionId) {

        // The id is required. ConsumeTransactionTask receives it unchanged.
        checkNotNull(transactionId, "transactionId");
        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                service.startTask(new ConsumeTransactionTask(context, transactionId));
            }
        });
        manager.bindToService();
    }

    /**
     * consume one transaction
     * 
     * @param context
     * @param transaction
     *            object
     */
    public static void consumeTransaction(final Context context, final Transaction transaction) {

        checkNotNull(transaction, "transaction");

        // Delegates, so this overload gets the same id check and binding, with the object's id.
        consumeTransaction(context, transaction.getId());
    }

    /**
     * consume one preauthorization
     * 
     * @param context
     * @param preauthorizationId
     *            id of preauthorization to be consumed
     */
    public static void consumePreauthorization(final Context context, final String preauthorizationId) {

        checkNotNull(preauthorizationId, "preauthorizationId");

        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // Starts ConsumePreauthorizationTask with the given id.
                service.startTask(new ConsumePreauthorizationTask(context, preauthorizationId));
            }
        });
        manager.bindToService();
    }

    /**
     * consume one preauthorization
     * 
     * @param context
     * @param preauthorization
     *            preauthorization to be consumed
     */
    public static void consumePreauthorization(final Context context, final Preauthorization preauthorization) {

        checkNotNull(preauthorization, "preauthorization");
        // Delegates to the id overload after the object itself has been checked.
        consumePreauthorization(context, preauthorization.getId());

    }

    public static void getNewDeviceId(final Context context) {

        final PMManager manager = new PMManager(context, new BelviVioAsyncStarter() {

            @Override
            public void onStarted(final PMService service) {
                // Needs no arguments beyond the context. The result goes to listeners, not a
                // return value.
                service.startTask(new DeviceIdService(context));
            }
        });
        manager.bindToService();
    }

    public static String getDeviceId() {
        // Returns PMService's static publicKey field as it stands at the call, with no binding or
        // task involved.
        return PMService.publicKey;
    }

    /**
     * check if {@link PMService} is started.
     * 
     * @return started or not;
     */
    public static boolean isInit() {
        // Reads PMService's static started flag directly. It reflects whatever the service last
        // stored, not this class's own state.
        return PMService.started;
    }

    public static boolean isForegroundEnabled() {
        // Reads a static field shared by the whole process. It is not tied to any one operation.
        return PMService.foregroundEnabled;
    }

    public static void setForegroundEnabled(final boolean foregroundEnabled) {
        // Writes straight into PMService's static field. Tasks that read it afterwards see the new
        // value.
        PMService.foregroundEnabled = foregroundEnabled;
    }

    public static PMService.NotificationBuilder getForegroundNotificationBuilder() {
        return PMService.notificationBuilder;
    }

    public static void setForegroundNotificationBuilder(final PMService.NotificationBuilder notificationBuilder) {
        // Stores the builder on PMService for every later task in the process. null is not
        // rejected here.
        PMService.notificationBuilder = notificationBuilder;
    }

    public static String getVersion() {
        // Returns a fixed constant string.
        return "1.2.0";
    }

    // UTILS
    private void bindToService() {
        final Intent serviceIntent = new Intent(context, PMService.class);
        // Both checks throw RuntimeException synchronously, so a missing manifest entry shows up
        // on the first operation instead of as a silent failure to bind.
        checkServiceDeclared(context, serviceIntent);
        checkInternetPermission(context);

        // Starting the service before binding keeps it running as a started service once the
        // worker thread unbinds. Without this call, dropping the last binding could destroy the
        // service while its task is still running.
        context.startService(serviceIntent);

        // A second intent with the same target is used for the binding.
        final Intent intent = new Intent(context, PMService.class);
        // Each call creates its own connection, so concurrent operations never share or unbind
        // each other's binding.
        connection = new ServiceLink();
        // BIND_AUTO_CREATE creates the service if it is not yet running. The connection callbacks
        // then arrive later, so this method returns before any task has started.
        context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private static void checkServiceDeclared(final Context context, final Intent intent) {

        // queryIntentServices with no flags lists the services that match the explicit intent. An
        // empty list means PMService is not declared in the app manifest.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
            throw new RuntimeException("You have not declared " + PMService.class.getName() + " as service in your manifest file!");
        }

    }

    private static void checkInternetPermission(final Context context) {

        // INTERNET is a normal permission granted at install, so this only detects a manifest
        // without the entry.
        if (!hasPermission(context, Manifest.permission.INTERNET)) {
            throw new RuntimeException("You have not declared  <uses-permission android:name=\"android.permission.INTERNET\" /> in your manifest file!");
        }

    }

    private static boolean hasPermission(final Context context, final String permission) {
        // checkCallingOrSelfPermission also covers the app's own process when no IPC call is in
        // progress.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Used before binding by every public operation that takes object arguments.
     */
    private static void checkNotNull(final Object instance, final String nameIfException) {

        if (instance == null) {
            // The message starts with the given argument name, so callers pass the name they want
            // reported.
            throw new IllegalArgumentException(nameIfException + "cannot be null.");
        }

    }

}
