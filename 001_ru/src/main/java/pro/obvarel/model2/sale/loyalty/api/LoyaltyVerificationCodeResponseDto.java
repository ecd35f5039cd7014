/*
 * Empty response to a verification-code request; it has no fields, so it carries no data.
 */
package pro.obvarel.model2.sale.loyalty.api;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.ToString;

import proguard.annotation.Keep;

@Schema(description = "Ответ на использование лояльности (проверка кода списания по смс и т.д.)")
@ToString
@Keep
public class LoyaltyVerificationCodeResponseDto {
}
