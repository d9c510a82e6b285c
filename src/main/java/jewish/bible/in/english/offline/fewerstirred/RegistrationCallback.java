/*
 * Receives the result of a push registration as text, through one of two methods, error or
 * success.
 */
package jewish.bible.in.english.offline.fewerstirred;

interface RegistrationCallback {
    void onError(String error);

    void onSuccess(String result);
}
