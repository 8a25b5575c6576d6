/*
 * The names the account mappers and response classes use for the gRPC response classes that
 * already exist under other names.
 */
package account

typealias TrialResponse = TrialResponseGrpc
typealias StudentResponse = StudentResponseGrpc
typealias AccessObjectResponse = AccessObjectResponseGrpc
typealias CurrentPeriodResponse = CurrentPeriodResponseGrpc
typealias AuthorizedFeaturesResponse = AuthorizedFeaturesResponseGrpc
typealias PromotionsResponse = PromotionsResponseGrpc
typealias TeamResponse = TeamResponseGrpc
