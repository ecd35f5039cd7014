/*
 * An immutable holder for the fields parsed from the identification reply. Only the model number,
 * software version and stacker type have getters, while toString prints all seven fields.
 */
package ru.torteza.hardware.proto.id003;

public class ModelInfo {
  /**
   * parseIdentification always builds this with 0.
   */
  private final int modelCode;
  private final String country;
  private final String modelNo;
  /**
   * Empty when the model part has no hyphen-separated suffix or when the identification string
   * could not be decoded.
   */
  private final String stackerType;
  private final String interfaceType;
  private final String softwareVersion;
  private final String softwareBuild;

  public ModelInfo(int modelCode, String country, String modelNo, String stackerType, String interfaceType, String softwareVersion, String softwareBuild) {
    this.modelCode = modelCode;
    this.country = country;
    this.modelNo = modelNo;
    this.stackerType = stackerType;
    this.interfaceType = interfaceType;
    this.softwareVersion = softwareVersion;
    this.softwareBuild = softwareBuild;
  }

  public String getModelNo() {
    return modelNo;
  }

  public String getSoftwareVersion() {
    return softwareVersion;
  }

  public String getStackerType() {
    return stackerType;
  }

  @Override
  public String toString() {
    return "Info{" +
        "modelCode=" + modelCode +
        ", country='" + country + '\'' +
        ", modelNo='" + modelNo + '\'' +
        ", stackerType='" + stackerType + '\'' +
        ", interfaceType='" + interfaceType + '\'' +
        ", softwareVersion='" + softwareVersion + '\'' +
        ", softwareBuild='" + softwareBuild + '\'' +
        '}';
  }
}
