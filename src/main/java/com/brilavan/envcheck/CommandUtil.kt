/*
 * Runs an external command and returns its standard output as text, treating any output on
 * standard error as failure.
 */
package com.brilavan.envcheck

import com.brilavan.core.common.task.TaskManager
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask

object CommandUtil {

    class CommandExecError(msg: String) : Exception(msg)

    @Throws(CommandExecError::class, IOException::class)
    fun run(command: Array<String>): String {
        /**
         * Standard output is read on the shared task pool while all of standard error is read here, so
         * neither pipe fills and blocks the command. Non-empty error text throws CommandExecError
         * carrying that text, so callers get either the output or an exception.
         */
        val process = Runtime.getRuntime().exec(command)
        val output = FutureTask { process.inputStream.bufferedReader().use { it.readText() } }
        TaskManager.getInstance().runProxy(output)
        val errors = process.errorStream.bufferedReader().use { it.readText() }
        com.brilavan.core.common.utils.LogUtil.e("CommandUtil", "exec error : $errors")
        if(errors.isNotEmpty()) {
            throw CommandExecError(errors)
        }

        val result = try { output.get() } catch (e: ExecutionException) { throw e.cause ?: e }
        com.brilavan.core.common.utils.LogUtil.d("CommandUtil", "exec result : $result")
        return result
    }

    @Throws(CommandExecError::class, IOException::class)
    fun execWhich(target: String): String {
        // Callers treat an empty result as the target not being found on the path.
        return run(arrayOf("which", target))
    }
}
