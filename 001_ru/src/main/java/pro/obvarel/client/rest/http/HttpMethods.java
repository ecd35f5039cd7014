package pro.obvarel.client.rest.http;

/**
 * FILE is a multipart POST of one file.
 */
public enum HttpMethods {
  GET,
  POST,
  PUT,
  DELETE,
  FILE
}
