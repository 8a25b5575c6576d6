/*
 * Copies a Student message into StudentResponseGrpc, where the message's login field becomes
 * githubLogin.
 */
package account

import unnamed.BulkAccountOuterClass.Student

object StudentMapper {
    fun toStudentResponse(student: Student) = StudentResponseGrpc(
        isActive = student.isActive,
        validUntil = student.validUntil,
        createdAt = student.createdAt,
        githubLogin = student.login
    )
}
