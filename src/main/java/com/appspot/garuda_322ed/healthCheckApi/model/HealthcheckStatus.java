package com.appspot.garuda_322ed.healthCheckApi.model;

import com.google.api.client.json.GenericJson;
import com.google.api.client.util.Key;

/**
 * Model definition for HealthcheckStatus.
 *
 * <p> This is the Java data model class that specifies how to parse/serialize into the JSON
 * that is transmitted over HTTP when working with the Health Check API. For a detailed
 * explanation see:
 * <a href="https://developers.google.com/api-client-library/java/google-http-java-client/json">https://developers.google.com/api-client-library/java/google-http-java-client/json</a>
 * </p>
 *
 */
public final class HealthcheckStatus extends GenericJson {

  /**
   * The value may be {@code null}.
   */
  @Key
  private String message;

  /**
   * @return value or {@code null} for none
   */
  public String getMessage() {
    return message;
  }

  /**
   * @param message message or {@code null} for none
   */
  public HealthcheckStatus setMessage(String message) {
    this.message = message;
    return this;
  }

  /**
   * Narrows the return type so set(...) calls chain without a cast; the cast holds because
   * GenericJson.set returns the same instance.
   */
  @Override
  public HealthcheckStatus set(String fieldName, Object value) {
    return (HealthcheckStatus) super.set(fieldName, value);
  }

  /**
   * Narrows clone() to this type; the cast holds because the superclass clone keeps the runtime
   * class.
   */
  @Override
  public HealthcheckStatus clone() {
    return (HealthcheckStatus) super.clone();
  }

}
