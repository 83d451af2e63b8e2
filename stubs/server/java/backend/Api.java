/*
 * Stand-in for the app's backend (and its SMS gateway): not part of the app. One route of the
 * backend stand-in, registered under an api name with Backend.route(name, api).
 */
package backend;

/**
 * Answers one `?api/<name>/...` call. The returned object is serialized with Gson (JsonObject,
 * Map, bean...) and sent as the JSON reply. Calls run one at a time (the backend holds its lock).
 */
public interface Api {
    Object call(Req r) throws Exception;
}
